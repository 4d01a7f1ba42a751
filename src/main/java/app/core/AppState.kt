package app.core

import androidx.lifecycle.MutableLiveData

/**
 * Process-wide state in the companion. Each value keeps the start value shown until it is set.
 */
class AppState {
    companion object {
        val loading = MutableLiveData(false)
        val connected = MutableLiveData(true)
        val ready = MutableLiveData(true)
        val themeName = MutableLiveData("standard")
        val fontName = MutableLiveData("standard")
        val lastError = MutableLiveData<String?>(null)
        val hidden = MutableLiveData(false)

        val store = NetworkStatus()

        /**
         * A plain flag, so nothing observes its changes.
         */
        var initialized = false
    }
}
