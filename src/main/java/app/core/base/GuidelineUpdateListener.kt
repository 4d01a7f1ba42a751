/*
 * Lets a ConstraintLayout guideline follow a running ValueAnimator.
 */
package app.core.base

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.Guideline

/**
 * Moves the guideline to each animated percent.
 */
class GuidelineUpdateListener(private val guideline: Guideline) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must emit Float values, as from ValueAnimator.ofFloat, or this cast fails.
        guideline.setGuidelinePercent(animation.animatedValue as Float)
    }
}
