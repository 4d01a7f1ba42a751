/*
 * Sets a container's background to black on every frame of an integer animator, using the
 * animator's current value as the alpha.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.ViewGroup

class ColorFadeListener(
    private val container: ViewGroup,
    private val animator: ValueAnimator
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(updater: ValueAnimator?) {
        // Reads the constructor's animator, not the updater argument; its value must be an Int,
        // and Color.argb takes alpha 0 to 255.
        container.setBackgroundColor(Color.argb(animator.animatedValue as Int, 0, 0, 0))
    }
}
