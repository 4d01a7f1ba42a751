/*
 * Sets a UserImage's bitmap, null included, and posts a redraw that works from any thread.
 */
package app.ui.imageload

import com.brirotix.app.ui.component.UserImage

class UserImageBitmapCallback(
    private val image: UserImage
) : (android.graphics.Bitmap?) -> Unit {

    override fun invoke(b: android.graphics.Bitmap?) {
        image.bitmap = b
        image.postInvalidate()
    }
}
