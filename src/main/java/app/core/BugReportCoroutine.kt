/*
 * Wraps an error message in a JSON contact request with a fixed sender address and posts it.
 */
package app.core

import app.data.Api
import org.json.JSONObject

suspend fun postBugReport(message: String) {
    val reqBody = JSONObject().apply {
        put("email", "bug@app.example")
        put("details", "The following error has occurred:\n\n$message")
    }.toString()

    Api.postJson("me/contact", reqBody)
}
