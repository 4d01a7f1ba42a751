/*
 * Each frame fills the container with black whose alpha is the animator's current Int value.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.ViewGroup

class BackgroundFadeListener(
    private val container: ViewGroup,
    private val animator: ValueAnimator
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The value is read from the animator passed at construction, not from the animation
        // argument.
        val animatedValue = animator.animatedValue as Int
        val color = Color.argb(animatedValue, 0, 0, 0)
        container.setBackgroundColor(color)
    }
}
