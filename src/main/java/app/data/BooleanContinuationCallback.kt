package app.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the continuation with the reported result.
 */
class BooleanContinuationCallback(private val continuation: Continuation<Boolean>) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) = continuation.resume(result)
}
