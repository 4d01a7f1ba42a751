package app.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.content.res.ResourcesCompat
import com.brirotix.app.MainActivity
import com.brirotix.app.R
import kotlin.math.min

/**
 * Renders a vignette image from the full image of the scene and uploads it.
 * Takes the full image, center crops it to a square, then renders text and logo on top.
 */
class VignetteRenderer(private val ambience: AmbienceState): (Bitmap?) -> Unit {
  val vignetteSize = 600

  /**
   * A null image only sets the loading flag and returns, so nothing is rendered or uploaded.
   */
  override fun invoke(ambienceImage: Bitmap?) {
    if (ambienceImage == null) {
      ambience.loadingState.postValue(true)
      return
    }

    // Side of the largest centered square. A zero side skips all drawing, but the blank bitmap is
    // still uploaded.
    val cropSize = min(ambienceImage.width, ambienceImage.height)
    val rendered = Bitmap.createBitmap(vignetteSize, vignetteSize, Bitmap.Config.ARGB_8888)

    if (rendered != null && cropSize != 0) {
      val canvas = Canvas(rendered)
      val paint = Paint(Paint.ANTI_ALIAS_FLAG)

      // Crop image to square
      val left = (ambienceImage.width - cropSize) / 2
      // Centers the crop. For example, an 800x600 image gives cropSize 600, left 100 and top 0.
      val top = (ambienceImage.height - cropSize) / 2
      canvas.drawBitmap(
          ambienceImage, Rect(left, top, left + cropSize, top + cropSize),
          Rect(0, 0, vignetteSize, vignetteSize), paint
      )

      // Darken bitmap
      paint.style = Paint.Style.FILL
      // Alpha 0x7f is about half-opacity black, which dims the photo under the white text.
      paint.setARGB(0x7f, 0, 0, 0)
      canvas.drawRect(Rect(0, 0, vignetteSize, vignetteSize), paint)

      val ctx = MainActivity.instance
      if (ctx != null) {
        paint.typeface = ResourcesCompat.getFont(ctx, R.font.roboto_bold)
      }

      // Ambience text
      val typeY = vignetteSize * .44f
      val vPadding = .1f
      val hPadding = .06f
      // Sizes are fractions of a 0.6 reference. At 600 px this is 26 px, and the title below is 60
      // px.
      paint.textSize = vignetteSize * (.026f / .6f)
      paint.setARGB(0x7f, 255, 255, 255)
      canvas.drawText("AMBIENCE", vignetteSize * hPadding, typeY + paint.textSize * (1f - vPadding), paint)

      // Title. Overflow with max 2 lines.
      paint.textSize = vignetteSize * (.06f / .6f)

      // Lines may use 90% of the width, which is 540 px at 600 px.
      val maxTextWidth = (vignetteSize * .9).toInt().toFloat()
      val titleY = vignetteSize * .52f

      paint.setARGB(0xff, 255, 255, 255)
      val width = paint.measureText(ambience.ambience.title)

      if (width <= maxTextWidth) {
        canvas.drawText(ambience.ambience.title, vignetteSize * hPadding, titleY + paint.textSize * (1f - vPadding), paint)
      } else {
        // Try splitting into 2 lines on space split close to center
        var lineSplit = -1
        val approxLine = ambience.ambience.title.length / 2
        // Searches outward from the middle, checking left before right at each distance. lineSplit
        // stays -1 when no space is found.
        for (i in 0..approxLine - 2) {
          if (ambience.ambience.title[approxLine - i] == ' ') {
            lineSplit = approxLine - i
            break
          }

          if (ambience.ambience.title[approxLine + i] == ' ') {
            lineSplit = approxLine + i
            break
          }
        }

        if (lineSplit == -1) {
          // With no space to split on, the single line is scaled so its width equals maxTextWidth.
          paint.textSize *= maxTextWidth / width
          canvas.drawText(ambience.ambience.title, vignetteSize * hPadding, titleY + paint.textSize * (1f - vPadding), paint)
        } else {
          // Span lines over two-lines
          var line1 = ambience.ambience.title.substring(0, lineSplit)
          var line2 = ambience.ambience.title.substring(lineSplit + 1)
          val width1 = paint.measureText(line1)
          // Both lines share one text size. line2 is measured after any shrink for line1, so both
          // end up within maxTextWidth.
          if (width1 > maxTextWidth) {
            paint.textSize = paint.textSize * maxTextWidth / width1
          }
          val width2 = paint.measureText(line2)
          if (width2 > maxTextWidth) {
            paint.textSize = paint.textSize * maxTextWidth / width2
          }
          canvas.drawText(line1, vignetteSize * hPadding, titleY + paint.textSize * (1f - vPadding), paint)
          // The baselines sit 0.9 and 2.1 text sizes below titleY, which puts them 1.2 text sizes
          // apart.
          canvas.drawText(line2, vignetteSize * hPadding, titleY + paint.textSize * (2f + vPadding), paint)
        }
      }

      // Logo
      val logo = MainActivity.instance?.resources?.getDrawable(R.drawable.brirotix_logo, null)
      // The logo covers 510..570 on both axes at 600 px.
      logo?.setBounds((vignetteSize * .85f).toInt(), (vignetteSize * .85f).toInt(),
          (vignetteSize * .95f).toInt(), (vignetteSize * .95f).toInt())
      logo?.draw(canvas)
    }

    Api.uploadImage(rendered, -1, 75, "vignette", VignetteUrlSetter(ambience))
  }
}
