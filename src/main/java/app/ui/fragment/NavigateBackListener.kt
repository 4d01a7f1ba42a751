/*
 * Once the back animation finishes, navigation on the source fragment is enabled again and the
 * navigation component is told that the transition ended.
 */
package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brirotix.app.ui.component.BrirotixNavigation

class NavigateBackListener(private val fromFragment: BaseFragment, private val toFragment: BaseFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        fromFragment.enableNavigation()
        BrirotixNavigation.onTransitionEnd()
    }
}
