/*
 * Checks a Facebook token through Api.facebookLogin, then opens the main screen on success,
 * otherwise onboarding.
 */
package com.brirotix.app

import app.data.Api

suspend fun tokenLoginCheck(token: String, activity: StartActivity) {
    val verifiedFacebook = Api.facebookLogin(token)
    if (verifiedFacebook) {
        activity.openMainActivity()
    }
    else {
        activity.openOnboarding()
    }
}
