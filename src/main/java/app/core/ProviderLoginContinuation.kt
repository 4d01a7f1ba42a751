package app.core

import app.data.Api
import com.brirotix.app.StartActivity

suspend fun providerLoginContinuation(email: String, activity: StartActivity) {
    // A failed sign-in goes to onboarding instead of showing an error.
    if (Api.googleLogin(email)) {
        activity.openMainActivity()
    } else {
        activity.openOnboarding()
    }
}
