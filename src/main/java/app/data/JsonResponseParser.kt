/*
 * Resumes the waiting coroutine with the response parsed as JSON: a null or blank body gives null,
 * and non-JSON text is wrapped under "value".
 */
package app.data

import kotlin.coroutines.resume
import org.json.JSONObject

class JsonResponseParser(private val continuation: kotlin.coroutines.Continuation<JSONObject?>) : Function1<String?, Unit> {

    override fun invoke(p1: String?) {
        val result = try {
            if (p1 == null || p1.isBlank()) null else JSONObject(p1)
        } catch (ex: Exception) {
            JSONObject().put("value", p1)
        };
        continuation.resume(result)
    }
}
