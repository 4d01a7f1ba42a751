/*
 * Parses a response string and resumes the suspended caller with the result: null for a null or
 * blank body, or {"value": text} when the text is not JSON.
 */
package app.data

import kotlin.coroutines.resume
import org.json.JSONObject

class JsonStringParser(private val continuation: kotlin.coroutines.Continuation<JSONObject?>) : (String?) -> Unit {

    override fun invoke(p1: String?) {
        val result = try {
            if (p1 == null || p1.isBlank()) null else JSONObject(p1)
        } catch (ex: Exception) {
            JSONObject().put("value", p1)
        }
        continuation.resume(result)
    }
}
