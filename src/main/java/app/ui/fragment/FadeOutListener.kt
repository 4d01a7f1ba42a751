package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.brirotix.app.R
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.fragment.PlayerFragment

class FadeOutListener(private val view: View, private val fragment: AmbienceFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // Restores the player ambience image to full opacity. requireView throws if
        // PlayerFragment.instance has no view at this point.
        PlayerFragment.instance?.apply {
            requireView().findViewById<AmbienceImage>(R.id.playerAmbienceImage).alpha = 1f
        }
        // The view is removed from layout first. Navigation is hidden and the exit transition
        // applied only when parentFragment2 is set.
        view.visibility = View.GONE
        if (fragment.parentFragment2 != null) BrirotixNavigation.instance.hide()
        fragment.parentFragment2?.apply { applyExitTransition(fragment) }
    }
}
