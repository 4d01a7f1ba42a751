/*
 * Holds one shared Boolean callback that ignores its argument.
 */
package app.data

object NoOpBooleanCallback {
    val IGNORE: (Boolean) -> Unit = { _ -> }
}
