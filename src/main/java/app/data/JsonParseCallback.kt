/*
 * Resumes a waiting coroutine with a string result turned into a JSONObject or null.
 */
package app.data

import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class JsonParseCallback(private val continuation: Continuation<JSONObject?>) :
  (String?) -> Unit {
  override fun invoke(result: String?) {
    continuation.resume(
      try {
        // A null or blank result gives null; text that is not JSON is wrapped as {"value":
        // result}.
        if (result == null || result.isBlank()) null else JSONObject(result)
      } catch (e: Exception) {
        JSONObject().put("value", result)
      }
    )
  }
}
