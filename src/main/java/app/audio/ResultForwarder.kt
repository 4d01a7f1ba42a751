/*
 * Reports true to its callback for any answer, even null.
 */
package app.audio

class ResultForwarder(private val callback: (Boolean) -> Unit) : (String?) -> Unit {
    override fun invoke(input: String?) {
        callback(true)
    }
}
