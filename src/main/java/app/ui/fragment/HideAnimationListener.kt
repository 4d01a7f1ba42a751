package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.brirotix.app.ui.component.BrirotixNavigation

class HideAnimationListener(private val fragment: AmbienceFragment) :  AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Navigation is hidden only when the fragment has a parentFragment2. It is always
        // re-enabled once the animation ends.
        if (fragment.parentFragment2 != null) BrirotixNavigation.instance.hide()
        fragment.enableNavigation()
    }
}
