package app.data

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hands the facebook login reply to FacebookLoginCoroutine on the IO dispatcher.
 */
internal class TokenLambda(
    private val continuation: Continuation<Boolean>,
    private val api: Api,
) : (String?) -> Unit {
    override fun invoke(response: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            FacebookLoginCoroutine(continuation, api, response)
        }
    }
}
