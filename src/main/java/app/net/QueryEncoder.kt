/*
 * Builds one URL-encoded key=value pair from the map for the given key.
 */
package app.net

import java.net.URLEncoder

class QueryEncoder(val params: Map<String, String>) : (String) -> String {
    override fun invoke(key: String): String =
        "$key=${URLEncoder.encode(params[key], "utf8")}"
}
