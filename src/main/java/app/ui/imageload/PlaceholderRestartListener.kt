/*
 * Restarts the placeholder's pulse when its fade-out ends, unless cancelled is set, which ends the
 * loop.
 */
package app.ui.imageload

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class PlaceholderRestartListener(
    private val placeholder: LoadingPlaceholderView
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (!placeholder.cancelled) {
            placeholder.pulse()
        }
    }
}
