/*
 * Slides a view down from the container's bottom edge by its animated Float fraction: with
 * container 1000 and view 300, value 0 gives 700 and value 1 gives 1000.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

class DrawerSlideListener(private val container: ViewGroup, private val view: View, private val animator: ValueAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.translationY = (container.height - view.height) + ((animator.animatedValue as Float) * view.height)
    }
}
