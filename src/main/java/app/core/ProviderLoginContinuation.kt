/*
 * Google ID-token sign-in: success opens the main activity, failure falls back to onboarding.
 */
package app.core

import app.data.Api
import com.brirotix.app.StartActivity

suspend fun providerLoginContinuation(idToken: String, activity: StartActivity) {
    if (Api.googleLogin(idToken)) {
        activity.openMainActivity()
    } else {
        activity.openOnboarding()
    }
}
