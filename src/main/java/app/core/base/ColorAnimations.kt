package app.core.base

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.widget.TextView

object ColorAnimations {
    /**
     * Gives the links of the text view the colour `to`: at once, or fading from `from` over 150 ms
     * when `animate` is true.
     */
    fun animateTextColor(textView: TextView, from: Int, to: Int, animate: Boolean) {
        if (!animate) {
            textView.setLinkTextColor(to)
            return
        }
        val anim = ValueAnimator.ofObject(ArgbEvaluator(), from, to)
        anim.duration = 150
        anim.addUpdateListener { textView.setLinkTextColor(it.animatedValue as Int) }
        anim.start()
    }
}
