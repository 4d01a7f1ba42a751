/*
 * Animates a view's height by writing the animator's Int value into the view's layout params on
 * each frame.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.view.View

class HeightAnimatorListener(
    private val target: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val layoutParams = target.layoutParams
        layoutParams.height = animation.animatedValue as Int
        // Reassigning the params makes the view request a new layout.
        target.layoutParams = layoutParams
    }
}
