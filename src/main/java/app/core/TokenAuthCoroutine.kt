/*
 * Decides where the start screen goes after launch. A user who loads from the stored session gets
 * categories reloaded, notifications reset, push topics subscribed and the main screen. Otherwise
 * a saved refresh token is tried, and provider login is the fallback when there is no token or the
 * refresh fails.
 */
package app.core

import app.data.Api
import app.data.AppPreferences
import app.data.loadCurrentUser
import app.data.MtCategoryRepository
import app.data.NotificationsRepository
import com.google.firebase.messaging.FirebaseMessaging
import com.brirotix.app.StartActivity

suspend fun tokenAuthentication(context: StartActivity) {
    if (loadCurrentUser()) {
        MtCategoryRepository.get()?.loadAll()
        NotificationsRepository.reset()

        FirebaseMessaging.getInstance().apply {
            subscribeToTopic("all")
            subscribeToTopic("android")
            // The token is delivered asynchronously to the listener, so the main screen may open
            // before it arrives.
            token.addOnCompleteListener(LoginTokenListener())
        }

        context.openMainActivity()
    } else {
        val refreshToken = AppPreferences.instance!!.preferences.getString("refreshToken", null)

        if (refreshToken != null) {
            val loginType = AppPreferences.instance!!.preferences.getString("loginType", null)

            // A missing login type is sent as an empty string.
            if (Api.refreshToken(refreshToken, loginType ?: "")) {
                context.openMainActivity()
                return
            }
        }

        context.attemptProviderLogin()
    }
}
