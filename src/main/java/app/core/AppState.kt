package app.core

import androidx.lifecycle.MutableLiveData

/**
 * Process-wide state in the companion. Each value keeps the start value shown until it is set.
 */
class AppState {
    companion object {
        @JvmField val loading = MutableLiveData(false)
        @JvmField val connected = MutableLiveData(true)
        @JvmField val ready = MutableLiveData(true)
        @JvmField val themeName = MutableLiveData("standard")
        @JvmField val fontName = MutableLiveData("standard")
        @JvmField val lastError = MutableLiveData<String?>(null)
        @JvmField val hidden = MutableLiveData(false)

        @JvmField val store = NetworkStatus()

        /**
         * A plain flag, so nothing observes its changes.
         */
        var initialized = false

        /**
         * True while the onboarding screen is created or resumed; written only.
         */
        var onboardingInitialized = false
    }

    /**
     * Publishes whether the floating player shows on the screen that became current.
     */
    object ScreenTracker {
        fun onScreenShown(playerVisible: Boolean) {
            ready.value = playerVisible
        }

        fun onScreenReturned(playerVisible: Boolean) {
            ready.value = playerVisible
        }
    }
}
