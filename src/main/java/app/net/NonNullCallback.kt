/*
 * Reports true for any non-null body, including an empty one, and drops the text.
 */
package app.net

class NonNullCallback(private val callback: (Boolean) -> Unit, url: String): StringResponseCallback(url) {
    override fun onFinished(result: String?) = callback(result != null)
}
