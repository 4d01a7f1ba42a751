package app.core

import androidx.lifecycle.MutableLiveData

/**
 * Process-wide state in the companion. Each value keeps the start value shown until it is set.
 */
class AppState {
    companion object {
        @JvmField val loggedIn = MutableLiveData(false)
        @JvmField val navigationVisible = MutableLiveData(true)
        @JvmField val playerVisible = MutableLiveData(true)
        @JvmField val themeName = MutableLiveData("standard")
        @JvmField val playerStyle = MutableLiveData("standard")
        @JvmField val deepLink = MutableLiveData<String?>(null)
        @JvmField val online = MutableLiveData(false)

        @JvmField val networkStatus = NetworkStatus()

        /**
         * A plain flag, so nothing observes its changes.
         */
        var activityResumed = false

        /**
         * True while the onboarding screen is created or resumed; written only.
         */
        var onboardingActive = false
    }

    /**
     * Publishes whether the floating player shows on the screen that became current.
     */
    object ScreenTracker {
        fun onScreenShown(playerVisible: Boolean) {
            AppState.playerVisible.value = playerVisible
        }

        fun onScreenReturned(playerVisible: Boolean) {
            AppState.playerVisible.value = playerVisible
        }
    }
}
