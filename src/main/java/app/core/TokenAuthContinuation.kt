package app.core

import app.data.Api

suspend fun tokenAuthContinuation(token: String) {
    // Does nothing when no Api instance exists yet.
    Api.instance?.registerFcmToken(token)
}
