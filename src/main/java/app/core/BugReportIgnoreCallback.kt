/*
 * Dialog callback that ignores the user's choice and does nothing.
 */
package app.core

object BugReportIgnoreCallback : (Boolean) -> Unit {

    override fun invoke(sendReport: Boolean) {
    }
}
