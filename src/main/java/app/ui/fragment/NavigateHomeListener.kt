/*
 * When the animation finishes, the source fragment resets to the target fragment, and then the
 * navigation component is told that the transition has ended.
 */
package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brirotix.app.ui.component.BrirotixNavigation

class NavigateHomeListener(private val fromFragment: BaseFragment, private val toFragment: BaseFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        fromFragment.resetToFragment(toFragment)
        BrirotixNavigation.onTransitionEnd()
    }
}
