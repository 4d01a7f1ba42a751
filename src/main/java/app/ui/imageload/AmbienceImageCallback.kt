package app.ui.imageload

import com.brirotix.app.ui.component.AmbienceImage

class AmbienceImageCallback(
    private val animate: Boolean,
    private val image: AmbienceImage
) : (android.graphics.Bitmap) -> Unit {

    override fun invoke(bitmap: android.graphics.Bitmap) {
        val delay = if (animate) 50L else null

        // Animated loads deliver the bitmap 50 ms later through BitmapApplyTask, others at once.
        if (delay != null) {
            image.postDelayed(
                BitmapApplyTask(image, bitmap),
                delay
            )
        } else {
            BitmapApplyTask(image, bitmap).run()
        }
    }
}
