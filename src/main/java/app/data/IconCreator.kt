package app.data

import android.graphics.Bitmap
import kotlin.math.min

/**
 * Makes the scene icons from the picked picture: square desktop and mobile crops and the full
 * picture are uploaded and their URLs stored in the graphics state, then the vignette is rendered.
 */
class IconCreator(private val graphics: AmbienceState) : (Bitmap?) -> Unit {
    override fun invoke(image: Bitmap?) {
        if (image == null) {
            graphics.loadingState.postValue(true)
            return
        }
        Api.uploadImage(square(image, 1024), -1, 90, "desktop") { url ->
            graphics.desktopUrl = url
            graphics.notifyIfReady()
        }
        Api.uploadImage(square(image, 512), -1, 85, "mobile") { url ->
            graphics.mobileUrl = url
            graphics.notifyIfReady()
        }
        Api.uploadImage(image, -1, 90, "full") { url ->
            graphics.fullUrl = url
            graphics.notifyIfReady()
        }
        VignetteRenderer(graphics)(image)
    }

    private fun square(image: Bitmap, size: Int): Bitmap {
        val icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        AmbienceState.cropCenterInto(graphics, image, icon, min(image.width, image.height), size)
        return icon
    }
}
