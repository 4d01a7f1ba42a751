/*
 * Callback that takes a response string and ignores it entirely.
 */
package app.data

object ApiNoOpCallback : (String?) -> Unit {
    override fun invoke(response: String?) { }
}
