package app.data

import kotlin.coroutines.resume
import org.json.JSONObject

class JsonStringParser(private val continuation: kotlin.coroutines.Continuation<JSONObject?>) : (String?) -> Unit {

    override fun invoke(response: String?) {
        val result = try {
            if (response == null || response.isBlank()) null else JSONObject(response)
        } catch (ex: Exception) {
            // Unparsable text becomes {"value": text}, so the continuation always resumes.
            JSONObject().put("value", response)
        }
        continuation.resume(result)
    }
}
