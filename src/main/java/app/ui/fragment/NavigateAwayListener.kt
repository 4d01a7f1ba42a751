/*
 * When the transition animation ends, re-enables navigation on the source fragment and tells the
 * navigation component that the transition is over.
 */
package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brirotix.app.ui.component.BrirotixNavigation

class NavigateAwayListener(private val fromFragment: BaseFragment, private val toFragment: BaseFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        fromFragment.enableNavigation()
        BrirotixNavigation.onTransitionEnd()
    }
}
