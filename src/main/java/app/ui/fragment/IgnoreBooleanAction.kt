/*
 * Shared no-op Boolean callback for dialog results that need no handling.
 */
package app.ui.fragment

object IgnoreBooleanAction : (Boolean) -> Unit {
    override fun invoke(dismiss: Boolean) = Unit
}
