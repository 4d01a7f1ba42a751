package app.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RefreshTokenJob(private val callback: Continuation<Boolean>, private val api: Api, private val refreshToken: String, private val clientId: String?) {
  suspend fun run() {
    // The fields hold the login type and the refresh reply, which finalizeLogin stores.
    callback.resume(api.finalizeLogin(refreshToken, clientId))
  }
}
