/*
 * Sends the edited profile fields as a JSON body to the me endpoint.
 */
package app.ui.fragment

import app.data.Api
import org.json.JSONObject

suspend fun saveProfileEditsCoroutine(edits: JSONObject) {
    Api.patchJson("me", edits.toString())
}
