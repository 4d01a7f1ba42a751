package app.data

import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.Dispatchers
import kotlin.Unit

internal class LoginLambda(
    private val continuation: Continuation<Boolean>,
    private val api: Api,
) : Function1<String, Unit> {
    /**
     * Starts the email login on an IO-dispatcher scope, handing the caller's continuation along
     * with the email.
     */
    override fun invoke(email: String) {
        CoroutineHelper.launch(
            CoroutineHelper.scope(Dispatchers.IO), null, 0,
            EmailLoginContinuation(continuation, api, email, null)
        )
    }
}
