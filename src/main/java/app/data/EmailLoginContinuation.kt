/*
 * Finishes an email login through the api and resumes the waiting continuation with the Boolean
 * result.
 */
package app.data

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal suspend fun emailLoginContinuation(
    continuation: Continuation<Boolean>,
    api: Api,
    identifier: String?,
) {
    continuation.resume(api.finalizeLogin("email", identifier))
}
