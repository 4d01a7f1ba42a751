/*
 * Copies each animated Int into marginStart of the owner's layoutParams, then assigns those params
 * to the owner's tabLine.
 */
package app.ui.holder

import android.animation.ValueAnimator

class MarginAnimatorUpdateListener(private val owner: TabHeaderHolder) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val indicator = owner.tabLine
        val params = owner.layoutParams
        params.marginStart = animation.animatedValue as Int
        indicator.layoutParams = params
    }
}
