/*
 * Passes the response body string, or null when the request fails, to the lambda as is.
 */
package app.net

class EchoStringCallback(private val callback: (String?) -> Unit, url: String): StringResponseCallback(url) {
    override fun onFinished(result: String?) = callback(result)
}
