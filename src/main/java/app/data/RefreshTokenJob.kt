package app.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RefreshTokenJob(private val callback: Continuation<Boolean>, private val api: Api, private val loginType: String, private val response: String?) {
  suspend fun run() {
    // The fields hold the login type and the refresh reply, which finalizeLogin stores.
    callback.resume(api.finalizeLogin(loginType, response))
  }
}
