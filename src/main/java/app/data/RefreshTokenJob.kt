package app.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RefreshTokenJob(private val callback: Continuation<Boolean>, private val api: Api, private val refreshToken: String, private val clientId: String) {
  suspend fun run() {
    // Resumes the caller with whatever Api.refreshToken returns for this token and client id.
    callback.resume(Api.refreshToken(api, refreshToken, clientId))
  }
}
