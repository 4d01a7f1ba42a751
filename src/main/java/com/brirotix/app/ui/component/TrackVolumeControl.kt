/*
 * Draws a 270-degree circular volume dial with a coloured progress arc, a sound icon in the middle
 * and an optional draggable knob, and reports drag changes to registered listeners. Setting `type`
 * loads the tinted icons and colours, and setting `volume` moves the knob. Both end in a redraw.
 * Volume runs from -30 to 12 and maps linearly onto arc angles from -225 to 45 degrees.
 * `updateVolumeFromTouch` inverts that mapping. `onSizeChanged` sets the radius and icon bounds
 * that `onDraw` and `updateKnobPosition` rely on. Touch handling only works while `showCursor` is
 * true, and a drag must start on the knob.
 */
package com.brirotix.app.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.core.Utils
import app.notify.SoundIcons
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

@SuppressLint("ClickableViewAccessibility")
internal class TrackVolumeControl(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * The stored value has dashes turned into underscores. That key picks both icons and the tint
     * shared by the knob and progress arc, with light grey as the fallback.
     */
    var type: String? = null
        set(value) {
            // A null type clears only `iconOn`, but `onDraw` checks that field, so afterwards only
            // the grey track is drawn.
            if (value == null) {
                field = null
                iconOn = null
            } else {
                val iconName = value.replace("-", "_")
                field = iconName
                val backgroundTint = SoundIcons.soundColors[iconName] ?: 0xffd0d0d0.toInt()
                val iconOffTint = 0xffdddddd.toInt()
                iconOn = SoundIcons.loadIcon(iconName, backgroundTint)
                iconOff = SoundIcons.loadIcon(iconName, iconOffTint)
                val knobTint = SoundIcons.soundColors[iconName] ?: iconOffTint
                knobPaint.color = knobTint
                progressPaint.color = knobPaint.color
                // New drawables have no bounds yet, so the size logic is rerun to place them over
                // the current centre.
                onSizeChanged(width, height, 0, 0)
            }
            invalidate()
        }

    /**
     * Expected range is -30 to 12. Values outside it are clamped by `volumeToAngle` when drawn,
     * but are stored unchanged.
     */
    var volume = 0f
        set(value) {
            field = value
            updateKnobPosition()
            postInvalidate()
        }

    /**
     * Shows the knob and enables touch input. `onTouchEvent` ignores every event while this is
     * false.
     */
    var showCursor = false
        set(value) {
            field = value
            postInvalidate()
        }

    var listeners = mutableListOf<VolumeListener>()
    private var iconOn: Drawable? = null
    private var iconOff: Drawable? = null
    /**
     * Arc radius in pixels, recomputed in `onSizeChanged`. The knob and icon positions depend on
     * it.
     */
    private var radius: Float = 100f
    private var knobX: Float = 0f
    private var knobY: Float = 0f
    private var thumbSize: Float = 24f
    /**
     * The dial centre sits half of this inset below the view centre.
     */
    private var topInset = Utils.scaleByDensity(24f)
    private var spacing = 12f
    private var horizontalPadding = Utils.scaleByDensity(12f)
    /**
     * Id of the pointer that started a drag on the knob, or -1 when no drag is active.
     */
    private var activePointerId = -1

    init {
        PaintFlagsDrawFilter(0, 7)
    }

    private val knobPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xffdddddd.toInt()
        style = Paint.Style.FILL
    }
    /**
     * Draws the knob's shadow-like glow, a radial gradient fading to transparent. The shader is
     * re-centred on each knob move.
     */
    private val glowPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = RadialGradient(
            Utils.scaleByDensity(17.5f),
            Utils.scaleByDensity(17.5f),
            Utils.scaleByDensity(17.5f),
            -1610612736,
            0,
            Shader.TileMode.CLAMP
        )
        style = Paint.Style.FILL
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xffdddddd.toInt()
        style = Paint.Style.STROKE
        strokeWidth = Utils.scaleByDensity(7f)
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xffdddddd.toInt()
        style = Paint.Style.STROKE
        strokeWidth = Utils.scaleByDensity(7f)
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Puts the knob on the arc at the current volume's angle and moves the glow gradient to 2dp
     * below it, matching the offset used in `onDraw`.
     */
    private fun updateKnobPosition() {
        // Degrees are divided by 57.29578 to get radians for cos and sin. For example, volume -9
        // gives -90 degrees, so the knob sits straight above the centre, because screen y grows
        // downward.
        val angle = (volumeToAngle(volume) / 57.29578f).toDouble()
        knobX = width / 2.0f + radius * cos(angle).toFloat()
        knobY = height / 2.0f + radius * sin(angle).toFloat() + topInset / 2
        glowPaint.shader = RadialGradient(
            knobX,
            knobY + Utils.scaleByDensity(2f),
            Utils.scaleByDensity(17.5f),
            -1610612736,
            0,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Turns a touch point into a volume by taking its angle around the dial centre and running the
     * inverse of `volumeToAngle`.
     */
    private fun updateVolumeFromTouch(x: Float, y: Float) {
        val centerX = (width / 2).toFloat()
        val centerY = (height / 2).toFloat()
        val adjustedCenterY = centerY + topInset / 2
        val dx = x - centerX
        val dy = y - adjustedCenterY
        val distance = sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        // Points within 10 pixels of the centre give an unstable angle, so they are ignored.
        if (distance < 10f) return

        // asin is used when the point is mostly horizontal and acos when it is mostly vertical.
        // The left branch lands between -270 and -90 degrees, so angles stay continuous across the
        // top of the dial.
        val angle = if (abs(dx).toDouble() > abs(dy).toDouble()) {
            if (dx > 0) {
                asin((dy / distance).toDouble()).toFloat() * 57.29578f
            } else {
                -180.0f - asin((dy / distance).toDouble()).toFloat() * 57.29578f
            }
        } else {
            if (dy > 0) {
                acos((dx / distance).toDouble()).toFloat()
            } else {
                -acos((dx / distance).toDouble()).toFloat()
            } * 57.29578f
        }

        // Example: a touch straight above the centre gives -90 degrees, so (135 / 270) * 42 - 30 =
        // -9. A touch at the lower left gives 135 degrees, so 26, which the next line turns into
        // -30.
        val calculatedVolume = (angle + 225.0f) / 270.0f * 42.0f - 30.0f
        // Touches in the gap below the left end of the arc snap to the minimum, and those below the
        // right end stop at the maximum
        val newVolume = if (dx < 0f && dy > 0f && calculatedVolume > 0.0f) -30.0f else min(calculatedVolume, 12.0f)
        // Changes of 21 or more, half the range, are dropped. This keeps a drag from leaping
        // between the two ends across the gap.
        if (newVolume != volume && abs(newVolume - volume) < 21.0f) {
            volume = newVolume
            updateKnobPosition()
            invalidate()
        }
    }

    /**
     * Clamps the volume to 0..1 of its 42-unit span, then scales it to 270 degrees from -225. So
     * -30 maps to -225, 12 maps to 45, and -9 maps to -90.
     */
    private fun volumeToAngle(vol: Float): Float {
        return max(0.0f, min(1.0f, (vol + 30.0f) / 42.0f)) * 270.0f - 225.0f
    }

    /**
     * The grey track always covers the full 270 degrees. The progress arc, the icon and the knob
     * are drawn only once a type has loaded `iconOn`.
     */
    override fun onDraw(canvas: Canvas?) {
        val canvasNotNull = canvas ?: return
        val centerX = (width / 2).toFloat()
        val centerY = (height / 2).toFloat()
        val adjustedCenterY = centerY + topInset / 2

        canvasNotNull.drawArc(
            centerX - radius,
            adjustedCenterY - radius,
            centerX + radius,
            adjustedCenterY + radius,
            -225.0f,
            270.0f,
            false,
            trackPaint
        )
        if (iconOn != null) {
            // Sweep equals the clamped fraction times 270. For example, volume -9 sweeps 135
            // degrees.
            val sweepAngle = volumeToAngle(volume) + 225.0f
            canvasNotNull.drawArc(
                centerX - radius,
                adjustedCenterY - radius,
                centerX + radius,
                adjustedCenterY + radius,
                -225.0f,
                sweepAngle,
                false,
                progressPaint
            )
            // The "off" icon is shown only at the exact minimum of -30.
            if (volume > -30.0f) {
                iconOn?.draw(canvasNotNull)
            } else {
                iconOff?.draw(canvasNotNull)
            }
            if (showCursor) {
                canvasNotNull.drawCircle(
                    knobX,
                    knobY + Utils.scaleByDensity(2f),
                    Utils.scaleByDensity(19.5f),
                    glowPaint
                )
                canvasNotNull.drawCircle(
                    knobX,
                    knobY,
                    Utils.scaleByDensity(14.5f),
                    knobPaint
                )
            }
        }
    }

    /**
     * Both dimensions come from the width spec, so the view is square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(
            View.resolveSizeAndState(size, widthMeasureSpec, 0),
            View.resolveSizeAndState(size, widthMeasureSpec, 0)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The knob's 14.5dp radius is subtracted so the knob stays inside the view. Example at
        // density 1 with a 300x300 view: min(276, 276) / 2 - 14.5 = 123.5.
        radius = min(w - 2 * horizontalPadding, h - topInset).toFloat() / 2.0f - 14.5f * resources.displayMetrics.density
        if (iconOn != null) {
            val centerX = (width / 2).toFloat()
            val centerY = (height / 2).toFloat()
            val adjustedCenterY = centerY + topInset / 2
            // Icons are slightly wider than tall
            val iconSize = radius * 0.6f
            iconOn?.setBounds(
                (centerX - iconSize * 1.0576923f).roundToInt(),
                (adjustedCenterY - iconSize).roundToInt(),
                (centerX + iconSize * 1.0576923f).roundToInt(),
                (adjustedCenterY + iconSize).roundToInt()
            )
            iconOff?.setBounds(
                (centerX - iconSize * 1.0576923f).roundToInt(),
                (adjustedCenterY - iconSize).roundToInt(),
                (centerX + iconSize * 1.0576923f).roundToInt(),
                (adjustedCenterY + iconSize).roundToInt()
            )
        }
        updateKnobPosition()
        invalidate()
    }

    /**
     * Uses the raw action rather than the masked one, so secondary-pointer actions match no branch
     * and return false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null || !showCursor) return false

        when (event.action) {
            // A drag must begin on the knob.
            MotionEvent.ACTION_DOWN -> {
                val dx = event.x - knobX
                val dy = event.y - knobY
                // Hit test against a 30dp radius around the knob, done on squared distances. A
                // miss returns false, so the rest of that gesture is not delivered here.
                if (dx * dx + dy * dy < hitRadiusSquared) {
                    activePointerId = event.getPointerId(0)
                    // Stops parent views from intercepting the gesture while the knob is being
                    // dragged.
                    parent.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (activePointerId < 0) return false
                // Final position: listeners get `finished` = true, and the drag state is reset.
                updateVolumeFromTouch(event.getX(event.findPointerIndex(activePointerId)), event.getY(event.findPointerIndex(activePointerId)))
                listeners.forEach { it.onVolumeChanged(volume, true) }
                activePointerId = -1
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (activePointerId < 0) return false
                updateVolumeFromTouch(event.getX(event.findPointerIndex(activePointerId)), event.getY(event.findPointerIndex(activePointerId)))
                // Intermediate position: listeners get `finished` = false.
                listeners.forEach { it.onVolumeChanged(volume, false) }
                return true
            }
        }
        return false
    }

    /**
     * Callback for volume changes made by dragging. Setting `volume` in code does not notify it.
     */
    abstract class VolumeListener {
        abstract fun onVolumeChanged(volume: Float, finished: Boolean)
    }

    companion object {
        /**
         * Computed once when the class is first used, from the application context's density. If
         * that context is null it falls back to 30 pixels.
         */
        private val hitRadiusSquared: Float = run {
            val scale = Utils.appContext?.resources?.displayMetrics?.density
            val radius = if (scale != null) scale * 30f else 30f
            radius * radius
        }
    }
}
