package app.data

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hands the facebook login reply to facebookLoginContinuation on the IO dispatcher.
 */
internal class FacebookLoginCallback(
    private val continuation: Continuation<Boolean>,
    private val api: Api,
) : (String?) -> Unit {
    override fun invoke(response: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            facebookLoginContinuation(continuation, api, response)
        }
    }
}
