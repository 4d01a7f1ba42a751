package app.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the google login with finalizeLogin's result for the reply.
 */
class GoogleLoginJob(private val callback: Continuation<Boolean>, private val api: Api, private val response: String?) {
    suspend fun run() {
        callback.resume(api.finalizeLogin("google", response))
    }
}
