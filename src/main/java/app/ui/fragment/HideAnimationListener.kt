package app.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.core.AppState

class HideAnimationListener(private val fragment: AmbienceFragment) :  AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Navigation is hidden only when the fragment has a parentFragment. It is always
        // re-enabled once the animation ends.
        if (fragment.parentFragment != null) AppState.navigationVisible.value = false
        fragment.enableNavigation()
    }
}
