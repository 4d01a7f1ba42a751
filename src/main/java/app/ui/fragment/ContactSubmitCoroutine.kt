/*
 * Suspending job that wraps the email and message details in a JSON object and posts it to the
 * me/contact endpoint.
 */
package app.ui.fragment

import app.data.Api
import org.json.JSONObject

class ContactSubmitCoroutine(private val email: CharSequence?, private val details: String) {
    suspend fun run() {
        val json = JSONObject()
        json.put("email", email)
        json.put("details", details)
        Api.postJson("me/contact", json.toString())
    }
}
