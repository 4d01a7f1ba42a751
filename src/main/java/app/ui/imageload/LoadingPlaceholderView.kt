/*
 * Draws a grey skeleton placeholder: a square as wide as the view, with two text-like bars below
 * it. It keeps pulsing its alpha until cancelled is set. pulse fades in to 0.5 over 500 ms and
 * then fades out to 0 over 1500 ms. PlaceholderRestartListener calls pulse again when the fade-out
 * ends, so the loop stops only at the next animation end after cancelled is set.
 */
package app.ui.imageload

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.animation.AccelerateInterpolator

class LoadingPlaceholderView(ctx: Context) : View(ctx) {

    var paint = Paint().apply {
        setARGB(255, 200, 200, 200)
        style = Paint.Style.FILL
    }

    var cancelled = false
    /**
     * x*x*1.7+0.3 gives a value from 0.3 up to 2.0, weighted toward small values. For example, a
     * random value of 0.5 gives 0.725.
     */
    val widthRatio = Math.random().run { this * this * 1.7 + 0.3 }
    /**
     * Above 1.0, the first bar is capped to between 0.85 and 0.95 of the width, and the overflow
     * passes to the second bar.
     */
    val widthRatio2 = if (widthRatio > 1.0) 0.95 - Math.random() * 0.1 else widthRatio
    /**
     * For example, a ratio of 1.5 with a first bar of 0.9 gives 0.6. Results are clamped to 0.1 to
     * 1.0, and a ratio of 1.0 or below gives a zero-width second bar.
     */
    val widthRatio3 = if (widthRatio > 1.0) Math.max(0.1, Math.min(widthRatio - widthRatio2, 1.0)) else 0.0

    init {
        alpha = 0f
    }

    fun pulse() {
        cancelled = false
        alpha = 0f

        val anim1 = animate().apply {
            duration = 500
            alpha(0.5f)
        }
        anim1.start()
        anim1.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // A cancel during the fade-in skips the fade-out and so ends the loop.
                if (!cancelled) {
                    val anim2 = animate().apply {
                        interpolator = AccelerateInterpolator()
                        duration = 1500
                        alpha(0f)
                    }
                    anim2.start()
                    anim2.setListener(PlaceholderRestartListener(this@LoadingPlaceholderView))
                }
            }
        })
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return

        val density = resources.displayMetrics.density

        canvas.drawRoundRect(
            0f,
            0f,
            width.toFloat(),
            width.toFloat(),
            width * 0.02f,
            density * 0.02f * height,
            paint
        )
        // Each bar is 11 dp tall. The first starts 10 dp below the square and the second starts 28
        // dp below it.
        canvas.drawRoundRect(0f,
            10 * density + width,
            (width.toFloat() * widthRatio2).toFloat(),
            21 * density + width,
            width * 0.02f,
            density * 0.02f * height,
            paint
        )
        canvas.drawRoundRect(0f,
            28 * density + width,
            (width.toFloat() * widthRatio3).toFloat(),
            39 * density + width,
            width * 0.02f,
            density * 0.02f * height,
            paint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Width plus 40 dp leaves room for the square and for the bars, which end 39 dp below it.
        val desiredHeight = desiredWidth + (40 * density).toInt()
        setMeasuredDimension(
            View.resolveSizeAndState(desiredWidth, widthMeasureSpec, 0),
            View.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidate()
        requestLayout()
    }
}
