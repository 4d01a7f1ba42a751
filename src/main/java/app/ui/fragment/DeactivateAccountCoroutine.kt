/*
 * Posts to the auth/deactivate endpoint, suspending until Api.callPost returns, and discards the
 * result.
 */
package app.ui.fragment

import app.data.Api

suspend fun deactivateAccount() {
    Api.callPost("auth/deactivate")
}
