/*
 * AmbienceImage is a View that shows an image fetched through AmbienceImageManager, cropped to a
 * centred square and optionally clipped to a rounded rectangle with a white border stroked over
 * it. setImage stores the URL and key, clears the old bitmap and calls loadBitmap, whose callback
 * keeps the result only if the URL has not changed since. onSizeChanged calls updateGeometry,
 * which builds the clip path, border path and destination square that onDraw uses. Until a bitmap
 * arrives, a light grey placeholder is drawn. The @Keep setters survive code shrinking so they can
 * be found by name, and they take border width in dp and layout sizes in pixels.
 */
package com.brirotix.app.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout

import app.core.ThemeAttrIds
import app.data.AmbienceImageManager
import app.ui.imageload.NoopBitmapCallback

import kotlin.math.abs
import kotlin.math.min

class AmbienceImage(context: Context, attrs: AttributeSet) : View(context, attrs) {
  var imageUrl: String? = null
  var cacheKey: String? = null
  var square = false

  var bitmap: Bitmap? = null
  /**
   * The centred square of a non-square bitmap, or null to draw the whole bitmap; set only in
   * setImage's load callback.
   */
  var bitmapSrcRect: Rect? = null

  /**
   * Held in pixels: the attribute and setBorderWidth give dp and multiply by density, and
   * getBorderWidth divides it back.
   */
  private var borderWidth = 0f
  var clipPath: Path? = null
  var borderPath: Path? = null
  var borderPaint = Paint()
  /**
   * A square as wide as the view's longer side, centred on the view, so the cropped square bitmap
   * fills it without stretching and the overflow is cut off.
   */
  val drawRect = Rect()
  private var roundedRatio = 0f


  /**
   * The attributes are read by index: 0 border width in dp, 1 square, 2 cache key, 3 URL, 4 corner
   * ratio.
   */
  init {
    context.theme.obtainStyledAttributes(attrs, ThemeAttrIds.navAttrs, 0, 0).also { typedArray ->
      try {
        borderWidth = typedArray.getFloat(0, borderWidth) * typedArray.resources.displayMetrics.density
        roundedRatio = typedArray.getFloat(4, roundedRatio)
        val url = typedArray.getString(3)
        val key = typedArray.getString(2)
        square = typedArray.getBoolean(1, square)
        updateBorderPaint()

        // Loaded as setImage does, so the crop is made; without a cache key the URL is its own key.
        if (url != null) {
          setImage(url, key ?: url)
        }
      } finally {
        typedArray.recycle()
      }
    }
  }

  private fun updateGeometry() {
    val size = min(width, height)
    clipPath = if (roundedRatio > 0) Path().also {
      // The ratio is capped at 0.5 of the shorter side, which gives fully round ends; e.g. 0.2 on
      // a 300x200 view gives a 40px radius.
      val radius = min(roundedRatio, 0.5f) * size
      it.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, Path.Direction.CCW)
    } else null
    borderPath = if (borderWidth > 0) {
      if (roundedRatio > 0) Path().also {
        val borderRadius = min(roundedRatio, 0.5f) * min((width - borderWidth), (height - borderWidth))
        // The stroke is centred on its path, so insetting by half the width keeps all of it inside
        // the view; a 4px border runs from 2 to width minus 2.
        it.addRoundRect(borderWidth / 2f, borderWidth / 2f, width - borderWidth / 2f, height - borderWidth / 2f,
            borderRadius, borderRadius, Path.Direction.CCW)
      }
      else
        Path().also { it.addRect(borderWidth / 2f, borderWidth / 2f, width - borderWidth / 2f, height - borderWidth / 2f, Path.Direction.CCW) }
    }
    else null
    // For a 300x200 view, dy is 50 and the square is (0, -50, 300, 250), so 50px are cut off above
    // and below.
    if (width > height) {
      val dy = (width - height) / 2
      drawRect.set(0, -dy, width, height + dy)
    } else if (height > width) {
      val dx = (height - width) / 2
      drawRect.set(-dx, 0, width + dx, height)
    } else drawRect.set(0, 0, width, height)
  }

  private fun loadBitmap(onDone: () -> Unit) {
    val key = imageUrl
    // The URL is captured first so that a result arriving after setImage has switched to another
    // URL is dropped; only the URL is compared, not the key.
    AmbienceImageManager.instance!!.getImage(arrayOf(imageUrl!!, cacheKey!!)) {
      if (imageUrl == key) {
        bitmap = it
        postInvalidate()
        onDone()
      }
    }
  }

  fun setImage(url: String?, key: String?, onDone: (Bitmap?) -> Unit = NoopBitmapCallback.instance) {
    // Repeating the same URL and key leaves the current bitmap in place and does not reload it.
    if (url == imageUrl && key == cacheKey) return
    imageUrl = url
    cacheKey = key
    bitmap = null
    if (url != null && key != null)
      loadBitmap {
        val bmp = bitmap
        if (bmp != null) {
          // For a 400x300 bitmap the inset is 50 and the source is (50, 0, 350, 300), the middle
          // square; a square bitmap uses null, meaning all of it.
          val inset = abs(bmp.width - bmp.height) / 2
          bitmapSrcRect =
              if (bmp.width > bmp.height)
                Rect(inset, 0, bmp.height + inset, bmp.height)
              else if (bmp.width < bmp.height)
                Rect(0, inset, bmp.width, bmp.width + inset)
              else null
        }
        onDone(bitmap)
      }
    else {
      // Without both a URL and a key, nothing is loaded and the placeholder is drawn.
      bitmap = null
      invalidate()
    }
  }

  private fun updateBorderPaint() {
    if (borderWidth > 0)
      borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = Color.WHITE
        it.style = Paint.Style.STROKE
        it.strokeWidth = borderWidth
      }
  }

  fun getBorderWidth() = borderWidth / resources.displayMetrics.density

  fun getRoundedRatio() = roundedRatio

  override fun onDraw(canvas: Canvas?) {

    canvas?.also {
      // The clip is undone before the border is drawn, so the stroke is not cut by the rounded
      // clip.
      it.save()

      if (clipPath != null)
        it.clipPath(clipPath!!)

      bitmap?.also { bmp ->
        it.drawBitmap(bmp, bitmapSrcRect, drawRect, null)
      } ?: it.drawRect(drawRect, placeholderPaint)

      it.restore()

      if (borderPath != null) {
        it.drawPath(borderPath!!, borderPaint)
      }

    }

  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val imposedWidth = MeasureSpec.getSize(widthMeasureSpec)
    val imposedHeight = MeasureSpec.getSize(heightMeasureSpec)
    // In square mode the height is resolved from the width and the width spec, so the height spec
    // is ignored.
    if (square)
      setMeasuredDimension(resolveSizeAndState(imposedWidth, widthMeasureSpec, 0), resolveSizeAndState(imposedWidth, widthMeasureSpec, 0))
    else
      setMeasuredDimension(resolveSizeAndState(imposedWidth, widthMeasureSpec, 0), resolveSizeAndState(imposedHeight, heightMeasureSpec, 0))
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    updateGeometry()
    invalidate()
  }

  @Keep
  fun setBorderWidth(width: Float) {
    // The border paint is rebuilt before the geometry because the border path depends on the new
    // width.
    borderWidth = width * resources.displayMetrics.density
    updateBorderPaint()
    updateGeometry()
    invalidate()
  }

  @Keep
  fun setHeight(height: Int) {
    // Setting layoutParams again, rather than only changing the field, makes the view lay itself
    // out again.
    layoutParams = layoutParams.also {
      it.height = height
    }

  }

  @Keep
  fun setWidth(width: Int) {
    layoutParams = layoutParams.also {
      it.width = width
    }
  }

  @Keep
  fun setX(x: Int) {
    // This only works when the parent is a ConstraintLayout; otherwise the cast throws.
    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).also {
      it.marginStart = x
    }
  }

  @Keep
  fun setY(y: Int) {
    layoutParams = (layoutParams as ConstraintLayout.LayoutParams).also {
      it.topMargin = y
    }
  }

  @Keep @Suppress("UNUSED")
  fun setRoundedRatio(ratio: Float) {
    roundedRatio = ratio
    updateGeometry()
    invalidate()
  }

  companion object {

    /**
     * An opaque light grey fill, shared by all instances.
     */
    val placeholderPaint =
        Paint().also {
          it.setARGB(255, 240, 240, 240)
          it.style = Paint.Style.FILL
        }
  }
}
