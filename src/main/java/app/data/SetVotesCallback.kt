/*
 * Resumes the waiting coroutine with true for any non-null response and false for null, after
 * logging it.
 */
package app.data

import android.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SetVotesCallback(private val continuation: Continuation<Boolean>): (String?) -> Unit {

    override fun invoke(json: String?) {
        Log.d(null, "Set votes returns: ${json ?: "#nothing#"}")
        continuation.resume(json != null)
    }
}
