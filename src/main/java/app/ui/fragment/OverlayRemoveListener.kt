/*
 * When the animation ends, it detaches the overlay from its container and sets the navigation
 * fragment's counter back to 0.
 */
package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

class OverlayRemoveListener(
    private val container: ViewGroup,
    private val overlay: View,
    private val nav: NavigationFragment
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        container.removeView(overlay)
        // connectionStatusChange adds an overlay again only while counter is 0.
        nav.counter = 0
    }
}
