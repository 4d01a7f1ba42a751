/*
 * Signs in with email and password through Api.emailLogin, then opens the main activity or shows a
 * login error.
 */
package app.core

import app.data.Api
import com.brirotix.app.OnboardingActivity

suspend fun onboardingCredentialsContinuation(email: String, password: String, activity: OnboardingActivity) {
    if (Api.emailLogin(email, password)) {
        OnboardingActivity.openMainActivity(activity)
    } else {
        activity.showLoginError()
    }
}
