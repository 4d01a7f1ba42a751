/*
 * Runs when a forward transition animation finishes. It calls resetToFragment on the source with
 * the target, then tells the navigation component the transition ended.
 */
package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brirotix.app.ui.component.BrirotixNavigation

class ForwardEndListener(private val from: NavigationFragment, private val to: NavigationFragment) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        from.resetToFragment(to)
        BrirotixNavigation.onTransitionEnd()
    }
}
