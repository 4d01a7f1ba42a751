package app.data

import kotlin.coroutines.resume
import org.json.JSONObject

class JsonResponseParser(private val continuation: kotlin.coroutines.Continuation<JSONObject?>) : Function1<String?, Unit> {

    override fun invoke(response: String?) {
        val result = try {
            if (response == null || response.isBlank()) null else JSONObject(response)
        } catch (ex: Exception) {
            // Non-JSON text resumes as {"value": text}; a null or blank body resumes null.
            JSONObject().put("value", response)
        };
        continuation.resume(result)
    }
}
