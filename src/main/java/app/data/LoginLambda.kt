/*
 * Adapts an email-reply callback so each invocation runs emailLoginContinuation on the IO
 * dispatcher with the stored continuation and Api.
 */
package app.data

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EmailLoginCallback(
    private val continuation: Continuation<Boolean>,
    private val api: Api,
) : (String?) -> Unit {
    override fun invoke(email: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            emailLoginContinuation(continuation, api, email)
        }
    }
}
