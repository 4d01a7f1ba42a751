/*
 * A bitmap callback that ignores every bitmap, null included, shared through one companion
 * instance.
 */
package app.ui.imageload

class NoopBitmapCallback : (android.graphics.Bitmap?) -> Unit {
    override fun invoke(bitmap: android.graphics.Bitmap?) {}
    companion object {
        val instance = NoopBitmapCallback()
    }
}
