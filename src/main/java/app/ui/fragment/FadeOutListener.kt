package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.brirotix.app.R
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.fragment.PlayerFragment

class FadeOutListener(private val view: View, private val fragment: AmbienceFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // Restores the player ambience image to full opacity. requireView throws if
        // PlayerFragment.instance has no view at this point.
        PlayerFragment.instance?.apply {
            requireView().findViewById<AmbienceImage>(R.id.playerAmbienceImage).alpha = 1f
        }
        // The view is removed from layout first. The exit transition is applied only when
        // parentFragment is set.
        view.visibility = View.GONE
        fragment.parentFragment?.apply { applyExitTransition(fragment) }
    }
}
