/*
 * Animator update listener that copies each animated Int value into the view's layout height and
 * reassigns the params so the view lays out again.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.view.View

class HeightAnimatorListener2(private val view: View): ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val lp = view.layoutParams
        // The animator must produce Int values, or this cast fails.
        lp.height = animation?.animatedValue as Int
        view.layoutParams = lp
    }
}
