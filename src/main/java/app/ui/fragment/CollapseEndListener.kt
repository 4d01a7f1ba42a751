/*
 * Listens for the end of a collapse animation, then re-enables navigation on the source fragment
 * and notifies the navigation component that the transition has finished.
 */
package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brirotix.app.ui.component.BrirotixNavigation

class CollapseEndListener(
    private val from: NavigationFragment,
    private val to: NavigationFragment
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        from.enableNavigation()
        BrirotixNavigation.onTransitionEnd()
    }
}
