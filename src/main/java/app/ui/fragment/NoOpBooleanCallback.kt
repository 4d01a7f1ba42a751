/*
 * Shared callback for dialogs whose boolean result is ignored.
 */
package app.ui.fragment

val NoOpBooleanCallback: (Boolean) -> Unit = { _ -> }
