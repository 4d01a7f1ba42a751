/*
 * When the swap animation ends, it calls resetToFragment on the source with the target, then
 * notifies the navigation component, in the same order as the forward listener.
 */
package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brirotix.app.ui.component.BrirotixNavigation

class SwapEndListener(private val from: NavigationFragment, private val to: NavigationFragment) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        from.resetToFragment(to)
        BrirotixNavigation.onTransitionEnd()
    }
}
