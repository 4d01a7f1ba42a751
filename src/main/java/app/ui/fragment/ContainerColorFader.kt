/*
 * On each frame, paints the container black using the animator's Int value as alpha, so 128 gives
 * half-transparent black.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.ViewGroup

class ContainerColorFader(private val container: ViewGroup, private val animator: ValueAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val colorValue = animator.animatedValue as Int
        container.setBackgroundColor(Color.argb(colorValue, 0, 0, 0))
    }
}
