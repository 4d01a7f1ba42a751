package app.ui.imageload

import com.brirotix.app.ui.component.AmbienceImage

class AmbienceImageCallback(
    private val animate: Boolean,
    private val image: AmbienceImage
) : (android.graphics.Bitmap) -> Unit {

    override fun invoke(b: android.graphics.Bitmap) {
        val op = if (animate) 50L else null

        // Animated loads deliver the bitmap 50 ms later through BitmapApplyTask, others at once.
        if (op != null) {
            image.postDelayed(
                BitmapApplyTask(image, b),
                op
            )
        } else {
            BitmapApplyTask(image, b).run()
        }
    }
}
