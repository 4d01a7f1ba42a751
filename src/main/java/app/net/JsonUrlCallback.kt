/*
 * Extracts the "url" string field from a JSON response body; a null response passes null through.
 */
package app.net

import org.json.JSONObject

class JsonUrlCallback(private val callback: (String?) -> Unit, url: String): StringResponseCallback(url) {
    override fun onFinished(result: String?) = callback(result?.let { JSONObject(it).getString("url") })
}
