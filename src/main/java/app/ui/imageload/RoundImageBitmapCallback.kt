/*
 * Shows a loaded bitmap in a RoundImage, clearing its drawable and posting a redraw.
 */
package app.ui.imageload

import com.brirotix.app.ui.component.RoundImage

class RoundImageBitmapCallback(
    private val image: RoundImage
) : (android.graphics.Bitmap) -> Unit {

    override fun invoke(b: android.graphics.Bitmap) {
        image.bitmap = b
        image.drawable = null
        // postInvalidate may be called from a non-UI thread.
        image.postInvalidate()
    }
}
