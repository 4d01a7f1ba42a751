package app.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal suspend fun FacebookLoginCoroutine(callback: Continuation<Boolean>, api: Api, token: String?) {
    // Resumes with finalizeLogin's result for the facebook provider and this token.
    callback.resume(api.finalizeLogin("facebook", token))
}
