/*
 * Drives a TextView's height from an Int animation, reassigning the layout params each frame so
 * the layout updates; the last frame caps it at two lines.
 */
package app.ui.fragment

import android.animation.ValueAnimator
import android.widget.TextView

class ExpandHeightListener(private val textView: TextView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val lp = textView.layoutParams
        val newHeight = animation.animatedValue
        lp.height = newHeight as Int
        textView.layoutParams = lp
        if (animation.animatedFraction == 1f)
            textView.maxLines = 2
    }
}
