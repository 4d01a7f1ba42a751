/*
 * Draws a circular play/pause control and drives its animations with ObjectAnimators that set
 * iconScale, startAngle and angleSweep through their setters. refreshState reads the play state of
 * the object at objectIndex from AmbiencePlayer or MasterTrack, chosen by mode, and sets the
 * playing and transitioning flags. updateState compares that state with what is drawn and, on a
 * change, runs animateOut, which ends in startSpinner (repeated while transitioning) or animateIn.
 * The shared animating and ready flags keep updateState and animateOut from starting over a
 * running animation. Paths depend on center and radius from onSizeChanged.
 */
package com.brirotix.app.ui.component

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.Keep
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core.ThemeAttrIds
import app.core.Utils
import app.audio.AmbiencePlayer
import app.audio.MasterTrack
import app.data.ParamsToJson
import app.ui.fragment.MtOptionsFragment
import app.ui.imageload.PlayPauseTouchListener
import com.brirotix.app.ui.fragment.CreateFragment
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

class PlayPauseButton(context: Context, attrs: AttributeSet) : View(context, attrs) {
	companion object {
		/**
		 * An objectIndex of 0 makes refreshState report not playing and not transitioning without
		 * asking any player.
		 */
		const val idleState = 0
	}

	var radius = 0f
	/**
	 * Set while an animator from animateIn, animateOut or startSpinner runs; updateState,
	 * animateOut and performClick return early or do nothing while it is set.
	 */
	var animating = false
	var transitioning = false
	var ready = true
	var playing = false
	var objectIndex = idleState

	private var circleThickness = 4f
	private var iconThickness = 3f

	lateinit var iconPaint: Paint
	lateinit var circlePaint: Paint

	private var iconSizeValue = 0.5f
	var iconSize: Float
		get() = iconSizeValue
		set(value) {
			iconSizeValue = value
			updatePaths()
			invalidate()
		}

	private var iconScaleValue = 1f
	var iconScale: Float
		get() = iconScaleValue
		@Keep set(value) {
			iconScaleValue = value
			updatePaths()
			// Alpha ramps linearly from 0 to 255 as the scale goes from 0 to 0.3. For example,
			// scale 0.15 gives 0.15 * 850 = 127.5, which rounds to 128. Past 0.3 the paints are
			// rebuilt once more, so the icon ends fully opaque.
			if (value < 0.3 || iconPaint.alpha != 255) updatePaints()
			invalidate()
		}

	private var colorValue = Color.WHITE
	var color: Int
		get() = colorValue
		set(value) {
			colorValue = value
			updatePaints()
			invalidate()
		}

	private var startAngleValue = 270f
	var startAngle: Float
		get() = startAngleValue
		@Keep set(value) {
			startAngleValue = value
			invalidate()
		}
	var angleSweep: Float = 360f
		@Keep set(value) {
			field = value
			invalidate()
		}

	var center = Pair(0f, 0f)

	// 1: ambience player, 2: master track
	var mode = 1

	private val playPath = Path()
	private val pausePath = Path()

	/**
	 * Play states that count as in-between: while one holds, the spinner loops and clicks are
	 * ignored.
	 */
	val stateNames = arrayOf(
		"Buffering",
		"Stopping",
		"Pausing",
		"Resuming"
	)

	private var arcRadius = 0f

	init {
		context.theme
			.obtainStyledAttributes(attrs, ThemeAttrIds.badgeAttrs, 0, 0)
			.apply {
				try {
					// Indexes are positions in ThemeAttrIds.badgeAttrs; thicknesses are read in dp
					// and multiplied by the display density to get pixels, with a factor of 1 if
					// there is no app context.
					mode = getInt(4, 1)
					colorValue = getColor(1, colorValue)
					circleThickness = getFloat(0, circleThickness) * (Utils.appContext?.resources?.displayMetrics?.density ?: 1f)
					iconSizeValue = getFloat(2, iconSizeValue)
					iconThickness = getFloat(3, iconThickness) * (Utils.appContext?.resources?.displayMetrics?.density ?: 1f)
					// onDraw reads the lateinit paints, so they must be built before the first
					// draw.
					updatePaints()
				} finally {
					recycle()
				}
			}

		setOnTouchListener(PlayPauseTouchListener(this))
	}

	fun animateIn() {
		animating = true
		ready = false
		// Canvas arc angles run clockwise from 3 o'clock, so 270 starts the ring at the top.
		startAngleValue = 270f

		val toAngle = ObjectAnimator.ofPropertyValuesHolder(
			this,
			PropertyValuesHolder.ofFloat("iconScale", 0f, 1f),
			PropertyValuesHolder.ofFloat("angleSweep", 0.1f, 360f)
		)
			.apply {
				duration = 500
			}

		toAngle.addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animator: Animator) {
				super.onAnimationEnd(animator)
				animating = false
				ready = true
				// Picks up any play state change that happened while the animation ran.
				updateState()
			}
		})
		toAngle.start()
	}

	fun animateOut() {
		if (animating) return

		animating = true
		ready = false
		startAngleValue = 270f

		// The icon swells to 1.33 and then shrinks to 0, while the negative sweep draws the ring
		// counter-clockwise from the top and unwinds it to nothing.
		val toCircle = ObjectAnimator.ofPropertyValuesHolder(
			this,
			PropertyValuesHolder.ofFloat("iconScale", 1f, 1.33f, 1f, 0.67f, 0.33f, 0f),
			PropertyValuesHolder.ofFloat("angleSweep", -360f, -0.1f)
		)
			.apply {
				duration = 500
			}

		toCircle.addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animator: Animator) {
				super.onAnimationEnd(animator)
				// Forces a read even though animating is still true, so the next phase shows the
				// new state.
				refreshState(true)
				if (transitioning) startSpinner() else animateIn()
			}
		})
		toCircle.start()
	}

	fun startSpinner() {
		ready = false
		animating = true

		val spinner = ObjectAnimator.ofPropertyValuesHolder(
			this,
			PropertyValuesHolder.ofFloat("startAngle", -90f, -90f, 630f),
			PropertyValuesHolder.ofFloat("angleSweep", 0.1f, 270f, 0.1f)
		)
			.apply {
				interpolator = LinearInterpolator()
				duration = 1000
			}

		spinner.addListener(object : AnimatorListenerAdapter() {
			override fun onAnimationEnd(animator: Animator) {
				super.onAnimationEnd(animator)
				refreshState(true)
				if (transitioning) startSpinner() else animateIn()
			}
		})
		spinner.start()
	}

	fun updateState() {
		if (animating) return

		// playing is put back to its old value so the out animation still shows the old icon; the
		// listener's forced refresh then switches it.
		val wasPlaying = playing
		refreshState(false)

		if (transitioning || playing != wasPlaying) {
			playing = wasPlaying
			animateOut()
		}
	}

	fun updatePaths() {
		// The arc is inset by half the stroke so the ring stays inside the view: radius 50 with
		// thickness 8 gives 46.
		arcRadius = radius - circleThickness / 2f
		// With scale 1, size 0.5 and arcRadius 46, the side is 23, tOff is 11.5 and tHeight is
		// about 19.9. The play tip sits 20.7 right of center, and the pause bars sit at plus and
		// minus 11.5.
		val triangleS: Float = iconScale * iconSize * arcRadius
		val tOff = (triangleS / 2f)
		val tHeight = (triangleS * sqrt(3.0f) / 2f)

		playPath.reset()
		playPath.moveTo(center.first - tOff, center.second - tHeight)
		playPath.lineTo(center.first + (triangleS * 0.9f), center.second)
		playPath.lineTo(center.first - tOff, center.second + tHeight)
		playPath.lineTo(center.first - tOff, center.second - tHeight)

		pausePath.reset()
		// Pause is two separate vertical lines, so its width comes only from the iconThickness
		// stroke.
		pausePath.moveTo(center.first - tOff, center.second - tHeight)
		pausePath.lineTo(center.first - tOff, center.second + tHeight)
		pausePath.moveTo(center.first + tOff, center.second - tHeight)
		pausePath.lineTo(center.first + tOff, center.second + tHeight)
	}

	fun updatePaints() {
		// New Paint objects are built on each call; the circle always uses the full color.
		val localColor = color

		circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			color = localColor
			style = Paint.Style.STROKE
			strokeWidth = circleThickness
			strokeJoin = Paint.Join.ROUND
			strokeCap = Paint.Cap.ROUND
		}

		val scale = iconScale
		val a = if (scale < 0.3) (scale * 2550f / 3f).roundToInt() else 255
		val aColor = ColorUtils.setAlphaComponent(localColor, a)

		iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
			setColor(aColor)
			style = Paint.Style.FILL_AND_STROKE
			strokeWidth = iconThickness
			strokeJoin = Paint.Join.ROUND
			strokeCap = Paint.Cap.ROUND
		}
	}

	fun refreshState(forceCheck: Boolean) {
		// Without forceCheck nothing changes while animating, so the flags keep matching what is
		// drawn until an animation listener forces the read.
		if (forceCheck || !animating) {
			when {
				objectIndex == idleState -> {
					playing = false
					transitioning = false
				}
				else -> {
					val state = when (mode) {
						1 -> AmbiencePlayer.playStateOf(objectIndex)
						2 -> MasterTrack.playStateOf(objectIndex)
						else -> "Stopped"
					}

					// Pausing counts as playing, so the pause icon stays until the state leaves
					// Pausing.
					playing = (state == "Playing") || (state == "Pausing")
					transitioning = state in stateNames
				}
			}
		}
	}

	/**
	 * Getters divide by density to return dp, the inverse of the setters.
	 */
	fun getCircleThickness() = circleThickness / resources.displayMetrics.density

	fun setCircleThickness(value: Float) {
		circleThickness = value * (Utils.appContext?.resources?.displayMetrics?.density ?: 1f)
		// Circle thickness changes arcRadius, so paths are rebuilt too; icon thickness only
		// affects the paint.
		updatePaths()
		updatePaints()
		invalidate()
	}

	fun getIconThickness() = iconThickness / resources.displayMetrics.density

	fun setIconThickness(value: Float) {
		iconThickness = value * (Utils.appContext?.resources?.displayMetrics?.density ?: 1f)
		updatePaints()
		invalidate()
	}

	override fun onDraw(canvas: Canvas?) {
		if (canvas != null) {
			canvas.drawArc(
				center.first - arcRadius,
				center.second - arcRadius,
				center.first + arcRadius,
				center.second + arcRadius,
				startAngle, angleSweep, false, circlePaint
			)

			// While playing, the pause icon is shown because a click would pause.
			if (playing) {
				canvas.drawPath(pausePath, iconPaint)
			} else {
				canvas.drawPath(playPath, iconPaint)
			}
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// The view measures as a square of the smaller offered side.
		val size = min(
			MeasureSpec.getSize(widthMeasureSpec),
			MeasureSpec.getSize(heightMeasureSpec)
		)
		setMeasuredDimension(
			View.resolveSizeAndState(size, widthMeasureSpec, 0),
			View.resolveSizeAndState(size, heightMeasureSpec, 0)
		)
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		val size = min(w, h)
		radius = size / 2f
		// The square is centered in the view: w 200 and h 100 give size 100, radius 50 and center
		// (100, 50).
		center = Pair(((w - size) / 2f) + radius, ((h - size) / 2f) + radius)
		updatePaths()
		invalidate()
	}

	override fun performClick(): Boolean {
		// animateOut runs first, and its end re-reads the player state after the calls below.
		if (!animating && !transitioning) {
			animateOut()

			if (playing) {
				when (mode) {
					1 -> {
						// A non-negative index targets one object in the primary player; a
						// negative one acts on the player as a whole.
						if (objectIndex >= 0) {
							AmbiencePlayer.primary?.pause(objectIndex)
						} else {
							// Requires the button to be hosted in a CreateFragment
							FragmentManager.findFragment<Fragment>(this) as CreateFragment
							AmbiencePlayer.stopPlayer()
						}
					}
					2 -> {
						if (objectIndex >= 0) {
							MasterTrack.primary!!.pause(objectIndex)
						} else {
							// Requires the button to be hosted in an MtOptionsFragment
							FragmentManager.findFragment<Fragment>(this) as MtOptionsFragment
							MasterTrack.stopPlayer()
						}
					}
				}
			} else {
				when (mode) {
					1 -> {
						if (objectIndex >= 0) {
							AmbiencePlayer.primary?.toggle(objectIndex)
						} else {
							val ambience = (FragmentManager.findFragment<Fragment>(this) as CreateFragment).editedAmbience
							if (ambience != null) {
								// Tracks are joined into a JSON array with ParamsToJson; a null
								// track list gives "[]".
								val description = ambience.tracks?.joinToString(prefix = "[", separator = ",", postfix = "]", transform = ParamsToJson)
									?: "[]"

								AmbiencePlayer.primary?.apply {
									// The player is only started when it is neither active nor
									// started, so repeated clicks do not restart it.
									if (!active && !started) {
										customDescription = description
										start(-1)
										publishState()
									}
								}
							}
						}
					}
					2 -> {
						if (objectIndex >= 0) {
							// The timer starts only when toggle returns true.
							if (MasterTrack.primary!!.toggle(objectIndex)) {
								MasterTrack.startTimer()
							}
						} else {
							(FragmentManager.findFragment<Fragment>(this) as MtOptionsFragment).saveEdits()
						}
					}
				}
			}
		}
		return super.performClick()
	}

	fun setObject(index: Int) {
		objectIndex = index
		refreshState(false)

		if (!animating) {
			// If the new object is already in between states, the icon is hidden by setting the
			// field directly and the spinner starts, skipping the out animation.
			if (transitioning) {
				iconScaleValue = 0f
				updatePaths()
				updatePaints()
				startSpinner()
			} else {
				invalidate()
			}
		}
	}
}
