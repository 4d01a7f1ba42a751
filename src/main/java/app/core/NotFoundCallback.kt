/*
 * Callback for the not-found dialog, which ignores the choice and does nothing.
 */
package app.core

object NotFoundCallback : (Boolean) -> Unit {

    override fun invoke(ok: Boolean) {
    }
}
