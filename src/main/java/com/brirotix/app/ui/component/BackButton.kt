/*
 * BackButton is a fixed-size view that draws a back arrow, white or black as chosen by a theme
 * attribute, and hands clicks to the shared BackButtonClickListener. Both arrows are rasterised
 * once into 21x16 dp bitmaps held in the companion object and shared by every instance. A flag in
 * the companion object lets later instances skip the rendering. onMeasure asks for 53x48 dp, and
 * onDraw places the chosen bitmap 16 dp in from the top-left corner.
 */
package com.brirotix.app.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

import app.core.ThemeAttrIds
import app.core.Utils
import app.ui.imageload.BackButtonClickListener

import com.brirotix.app.R

@SuppressLint("ClickableViewAccessibility")
class BackButton (context: Context, attrs: AttributeSet) : View(context, attrs) {

  private var useWhiteIcon = false

  init {
    context.theme.obtainStyledAttributes(attrs, ThemeAttrIds.iconAttrs, 0, 0).also { typedArray ->
      try {
        // Only the value 1 selects the white arrow; the default 2, and any other value, gives
        // black.
        useWhiteIcon = typedArray.getInt(0, 2) == 1
      } finally {
        typedArray.recycle()
      }

    }
    // Icons are rendered only on the first construction; iconsLoaded is set after both bitmaps
    // exist, so later instances skip this block.
    if (!iconsLoaded)
      synchronized (Companion) {
        whiteIcon = context.resources.run {
          val drawable = getDrawable(R.drawable.ic_arrow_back_white, null)
          drawable?.let {
            val w = Utils.dpToPxRounded(21)
            val h = Utils.dpToPxRounded(16)
            val bitmap = Bitmap.createBitmap(w, h,
              Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(
              0,
              0,
              w,
              h
            )
            drawable.draw(canvas)
            bitmap
          }

        }

        blackIcon = context.resources.run {
          getDrawable(R.drawable.ic_arrow_back_black, null)?.let {
            val w = Utils.dpToPxRounded(21)
            val h = Utils.dpToPxRounded(16)
            val bitmap = Bitmap.createBitmap(w, h,
              Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            it.setBounds(
              0,
              0,
              w,
              h
            )
            it.draw(canvas)
            bitmap
          }
        }
        iconsLoaded = true
      }

      // This runs on every construction, not only inside the rendering block above.
      setOnClickListener(BackButtonClickListener.INSTANCE)
  }

  override fun onDraw(canvas: Canvas?) {
    canvas ?: return
    // Both bitmaps are kept, and only the one matching this instance's colour is drawn.
    whiteIcon?.also {
      if (useWhiteIcon)
        canvas.drawBitmap(
          it,
          Utils.dpToPx(16),
          Utils.dpToPx(16),
          null
        )
    }
    blackIcon?.also {
      if (!useWhiteIcon)
        canvas.drawBitmap(
          it,
          Utils.dpToPx(16),
          Utils.dpToPx(16),
          null
        )
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val w = Utils.dpToPxRounded(53)
    val h = Utils.dpToPxRounded(48)
    // resolveSizeAndState asks for 53x48 dp; an exact spec overrides this, and an at-most spec can
    // make it smaller.
    setMeasuredDimension(
      resolveSizeAndState(
        w,
        widthMeasureSpec,
        0
      ),
      resolveSizeAndState(
        h,
        heightMeasureSpec,
        0
      )
    )
  }

  companion object {
    private var iconsLoaded = false
    private var whiteIcon: Bitmap? = null
    private var blackIcon: Bitmap? = null
  }
}
