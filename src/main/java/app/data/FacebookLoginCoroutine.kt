package app.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal suspend fun facebookLoginContinuation(callback: Continuation<Boolean>, api: Api, response: String?) {
    // Resumes with finalizeLogin's result for the facebook provider and this reply.
    callback.resume(api.finalizeLogin("facebook", response))
}
