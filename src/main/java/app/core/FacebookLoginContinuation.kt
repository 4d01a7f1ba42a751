/*
 * Exchanges a Facebook token through Api.facebookLogin, then opens the main activity on success or
 * shows a login error.
 */
package app.core

import android.util.Log
import app.data.Api
import com.brirotix.app.OnboardingActivity

suspend fun facebookLoginContinuation(token: String, activity: OnboardingActivity) {
    Log.d(null, "FB TOKEN received")

    if (Api.facebookLogin(token)) {
        OnboardingActivity.openMainActivity(activity)
    } else {
        activity.showLoginError()
    }
}
