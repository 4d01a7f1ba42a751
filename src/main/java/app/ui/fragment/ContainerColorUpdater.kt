/*
 * On every animation frame, fills the container with black whose alpha is the animator's Int
 * value, so 0 is clear and 255 is opaque.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.ViewGroup

class ContainerColorUpdater(private val container: ViewGroup, private val animator: ValueAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val colorValue = animator.animatedValue as Int
        container.setBackgroundColor(Color.argb(colorValue, 0, 0, 0))
    }
}
