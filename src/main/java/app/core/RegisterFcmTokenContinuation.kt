/*
 * Sends the FCM token to the API; skipped when Api.instance is null.
 */
package app.core

import app.data.Api

suspend fun registerFcmTokenContinuation(token: String) {
    Api.instance?.registerFcmToken(token)
}
