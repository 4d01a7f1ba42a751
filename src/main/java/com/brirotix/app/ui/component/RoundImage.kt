/*
 * Shows an image clipped to a circle centered in the view, drawing a bitmap if one is set, else
 * the drawable, else a grey placeholder square. Setting url asks ImageManager for the image with a
 * callback bound to this view, and setting a drawable clears the bitmap. updateBounds computes the
 * clip circle and square bounds; it runs from onSizeChanged, or from the drawable setter once
 * hasSize is true.
 */
package com.brirotix.app.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.data.ImageManager
import app.ui.imageload.RoundImageBitmapCallback
import kotlin.math.min
import kotlin.math.roundToInt

class RoundImage(context: Context, attrs: AttributeSet) : View(context, attrs) {

	var drawable: Drawable? = null
		set(value) {
			field = value
			if (value != null) {
				// onDraw prefers the bitmap, so it is cleared to let the drawable show.
				bitmap = null
				// Before the first layout the size is 0, so bounds wait for onSizeChanged.
				if (hasSize) {
					updateBounds()
					postInvalidate()
				}
			}
		}

	var url: String? = null
		set(value) {
			field = value
			if (value != null) {
				ImageManager.getImage(value, RoundImageBitmapCallback(this))
			}
		}

	var bitmap: Bitmap? = null
	var hasSize = false
	var clipPath: Path? = null
	/**
	 * Built during construction while the size is still 0, so it stays empty until updateBounds
	 * runs.
	 */
	var bounds: RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())

	fun updateBounds() {
		val w = width.toFloat()
		val h = height.toFloat()
		val min = min(w, h)
		val r = min / 2f
		clipPath = Path().apply {
			addCircle(w / 2f, h / 2f, r, Path.Direction.CCW)
		}

		// With w 120 and h 80: min is 80, r is 40, and the bounds run from 20 to 100 across and 0
		// to 80 down.
		val l = (w / 2f) - r
		val t = (h / 2f) - r
		bounds = RectF(l, t, l + min, t + min)
		drawable?.setBounds(l.roundToInt(), t.roundToInt(), (l + min).roundToInt(), (t + min).roundToInt())
	}

	// The id is not stored; reading it always gives 0
	var drawableId: Int
		get() = 0
		set(value) {
			drawable = ResourcesCompat.getDrawable(context.resources, value, null)
		}

	companion object {
		/**
		 * Shared by every instance: an opaque light grey fill.
		 */
		val placeholderPaint = Paint().apply {
			setARGB(255, 200, 200, 200)
			style = Paint.Style.FILL
		}
	}

	override fun onDraw(canvas: Canvas?) {
		if (canvas == null) return

		// The clip is applied first so every branch below is drawn round.
		clipPath?.run { canvas.clipPath(this) }

		bitmap?.run {
			canvas.drawBitmap(this, null, bounds, null)
		} ?: drawable?.run {
			this.draw(canvas)
		} ?: run {
			canvas.drawRect(bounds, placeholderPaint)
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		val size = MeasureSpec.getSize(widthMeasureSpec)
		// Both sizes come from the width spec, so the view is square with the offered width as its
		// side.
		setMeasuredDimension(
			View.resolveSizeAndState(size, widthMeasureSpec, 0),
			View.resolveSizeAndState(size, widthMeasureSpec, 0)
		)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		hasSize = true
		updateBounds()
		invalidate()
	}

}
