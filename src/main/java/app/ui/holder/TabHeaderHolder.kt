package app.ui.holder

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.brirotix.app.R

/**
 * The <b>Profile or Follow</b> page header.
 *
 * This is a scrollable header that contains a tab bar below it.
 *
 * The viewholder responds to user-selection change on **selectTab**
 *
 */
abstract class TabHeaderHolder(
    root: ViewGroup,
    layout: Int
) : BaseViewHolder(root, layout)
{
    val tabLine = itemView.findViewById<View>(R.id.tabLineActive)
    val leftTabSensor = itemView.findViewById<View>(R.id.leftTabSensor)
    val rightTabSensor = itemView.findViewById<View>(R.id.rightTabSensor)
    /**
     * Captured once at construction. The width and constraint changes below edit this same object.
     */
    val layoutParams = tabLine.layoutParams as ConstraintLayout.LayoutParams

    /**
     * Starts on the left tab.
     */
    @JvmField var currentTab = 1

    /**
     * Select one of the two tabs, responding to the user's action of clicking on it.
     */
    abstract fun selectTab(tab: Int)

    init
    {
        leftTabSensor.setOnClickListener(ModeOneClickListener(this))
        rightTabSensor.setOnClickListener(ModeTwoClickListener(this))
    }

    /**
     * Tab 2 animates from 0 to the indicator width, any other tab from the width to 0. Each value
     * is applied by MarginAnimatorUpdateListener.
     */
    fun animateIndicator(tab: Int)
    {
        val startValue = if (tab == 2) {
                0
            } else {
                tabLine.width
            }
        val endValue = if (tab == 2) {
                tabLine.width
            } else {
                0
            }
        // This slides the indicator along the X axis.
        layoutParams.width = tabLine.width
        // UNSET drops the right constraint.
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET

        val valueAnimator = ValueAnimator.ofInt(startValue, endValue).apply {
            duration = 200
            addUpdateListener(MarginAnimatorUpdateListener(this@TabHeaderHolder))
        }
        valueAnimator.start()
    }
}
