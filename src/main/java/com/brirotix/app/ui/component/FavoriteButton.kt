/*
 * FavoriteButton is a heart toggle that crossfades from an outline icon to a filled one as
 * fillRatio moves from 0 to 1. setFavorite either sets the ratio directly or animates it over 200
 * ms with an ObjectAnimator, which calls setFillRatio by name. onSizeChanged renders both hearts
 * for the padded square size into caches in the companion object, shared by all instances. onDraw
 * looks the bitmaps up by that size, so nothing is drawn for a size that has not been rendered.
 */
package com.brirotix.app.ui.component

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.core.ThemeAttrIds

import com.brirotix.app.R

import kotlin.math.min
import kotlin.math.roundToInt

@SuppressLint("ClickableViewAccessibility")
class FavoriteButton(context: Context, attrs: AttributeSet) : View(context, attrs) {
  var isFavorite = false
  private var fillRatio = 0f
  private var outlinePaint: Paint? = null
  private val filledPaint = Paint()

  init {
    context.theme.obtainStyledAttributes(attrs, ThemeAttrIds.tintAttrs, 0, 0).also { typedArray ->
      try {
        // When the boolean attribute is set, the outline is drawn through a LightingColorFilter;
        // otherwise it keeps its own colours.
        if (typedArray.getBoolean(0, false)) {
          outlinePaint = Paint().also {
            it.colorFilter = LightingColorFilter(0xFFD7D7D7.toInt(), 0xFF000000.toInt())
          }
        }
      } finally {
        typedArray.recycle()
      }
    }
  }

  @Suppress("UNUSED")
  fun setFillRatio(ratio: Float) {
    fillRatio = ratio
    invalidate()
  }

  fun setFavorite(favorite: Boolean, animate: Boolean) {
    if (favorite == isFavorite)
      return
    isFavorite = favorite
    val ratio = if (favorite) 1f else 0f
    if (animate)
      // The animation starts from the current ratio, so reversing midway continues from where the
      // fill was.
      ObjectAnimator.ofFloat(this, "fillRatio", fillRatio, ratio).also { anim ->
        anim.duration = 200
        anim.start()
      }
    else setFillRatio(ratio)
  }

  override fun onDraw(canvas: Canvas?) {
    canvas ?: return
    val size = min(width - paddingStart - paddingEnd, height - paddingTop - paddingBottom)

    if (fillRatio < 1f) {
      // The outline is skipped only when fully filled; in between, both are drawn and the filled
      // heart fades in over it.
      val bmp = outlineBitmaps[size]
      if (bmp != null)
        canvas.drawBitmap(bmp, paddingLeft.toFloat(), paddingTop.toFloat(), outlinePaint)
    }

    if (fillRatio > 0f) {
      val bmp = filledBitmaps[size]
      if (bmp != null) {
        // The alpha follows the ratio, e.g. 0.5 gives 128 after rounding 127.5.
        filledPaint.alpha = (fillRatio * 255f).roundToInt()
        canvas.drawBitmap(bmp, paddingLeft.toFloat(), paddingTop.toFloat(), filledPaint)
      }
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    val size = min(w - paddingStart - paddingEnd, h - paddingTop - paddingBottom)

    val ctx = context
    // The bitmaps are cached per size and shared by all instances. The check is repeated inside
    // the lock so the same size is not rendered twice.
    // No icon is rendered for an empty padded area: there is nothing to draw it in.
    if (size > 0 && !filledBitmaps.containsKey(size))
      synchronized(filledBitmaps) {
        if (!filledBitmaps.containsKey(size)) {
          filledBitmaps[size] = renderIcon(R.drawable.ic_heart, size, ctx)
          outlineBitmaps[size] = renderIcon(R.drawable.ic_heart_outline, size, ctx)
        }
      }

    invalidate()
  }

  companion object {
    private val filledBitmaps = HashMap<Int, Bitmap?>()
    private val outlineBitmaps = HashMap<Int, Bitmap?>()

    /**
     * Fits the drawable into a size x size bitmap, keeping its aspect ratio by centring it along
     * the shorter axis; it returns null if the drawable cannot be loaded.
     */
    fun renderIcon(resId: Int, size: Int, context: Context): Bitmap? {
      context.resources.getDrawable(resId, null)?.also { drawable ->
        val iw = drawable.intrinsicWidth
        val ih = drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        if (iw > ih) {
          // With a 24x20 drawable and size 48, the scaled height is 40, so adj is 4 and the bounds
          // are (0, 4, 48, 44).
          val adj = ((size - ih.toFloat() * size / iw) / 2f).roundToInt()
          drawable.setBounds(0, adj, size, size - adj)
        }
        else {
          val adj = ((size - iw.toFloat() * size / ih) / 2f).roundToInt()
          drawable.setBounds(adj, 0, size - adj, size)
        }

        drawable.draw(canvas)
        return bitmap
      }

      return null
    }

  }
}
