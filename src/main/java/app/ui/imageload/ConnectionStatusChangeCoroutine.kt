/*
 * After a 500 ms delay, it shows or hides an offline overlay on the navigation fragment's view,
 * depending on AppState.online, and then notifies BrirotixNavigation. nav.counter is both the
 * overlay's view id and a flag: 0 means no overlay is attached, and any other value is the id used
 * to find the overlay. Adding the overlay saves AppState.playerVisible into nav.pendingDismiss and
 * forces it to false. Removing the overlay writes the saved value back and fades the overlay out.
 * OverlayRemoveListener then detaches the overlay and resets counter.
 */
package app.ui.imageload

import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import app.core.AppState
import app.ui.fragment.EmptyClickListener
import app.ui.fragment.OverlayRemoveListener
import com.brirotix.app.R
import com.brirotix.app.ui.component.BrirotixNavigation
import kotlinx.coroutines.delay

/**
 * After 500 ms, removes the offline overlay if AppState.online is true, otherwise adds it.
 */
suspend fun connectionStatusChange() {
    delay(500)

    // A null online value counts as offline.
    val wasHidden = AppState.online.value == true
    val nav = BrirotixNavigation.fragment

    if (wasHidden) {
        // Hide offline overlay
        if (nav != null && nav.counter != 0) {
            val errorState = AppState.playerVisible
            // Puts AppState.playerVisible back to the value saved when the overlay was added.
            errorState.value = nav.pendingDismiss

            val container = nav.view as ViewGroup?
            if (container != null) {
                val overlay = container.findViewById<View>(nav.counter)
                if (overlay != null) {
                    // Alpha is reset to 1 so the 700 ms fade always runs from fully visible down
                    // to 0.
                    overlay.alpha = 1f

                    overlay.animate().apply {
                        duration = 700
                        interpolator = AccelerateDecelerateInterpolator()
                        alpha(0f)
                        setListener(OverlayRemoveListener(container, overlay, nav))
                    }
                }
            }
        }

        // This runs on every online call, even when no overlay was shown.
        BrirotixNavigation.onConnectionRestored()
    } else {
        // Show offline overlay
        if (nav != null && nav.counter == 0) {
            val container = nav.view as ViewGroup?
            if (container != null) {
                val state = AppState.playerVisible
                // Saves the current playerVisible value for restoring later, then forces it false while
                // offline.
                nav.pendingDismiss = state.value == true
                state.value = false

                // generateViewId never returns 0, so counter turns non-zero and a repeated offline
                // call adds no second overlay.
                nav.counter = View.generateViewId()
                val inflater = nav.layoutInflater
                val overlay = inflater.inflate(R.layout.overlay_offline, container, false)

                // Any click listener makes the overlay clickable, so touches stop at it and do not
                // reach the views below.
                overlay.setOnClickListener(EmptyClickListener.INSTANCE)
                overlay.id = nav.counter
                // The very high elevation together with bringToFront keeps the overlay drawn above
                // its siblings.
                overlay.elevation = 1_000_000f
                overlay.alpha = 0f
                container.addView(overlay)
                overlay.bringToFront()

                overlay.animate().apply {
                    duration = 700
                    interpolator = AccelerateDecelerateInterpolator()
                    alpha(1f)
                }
            }
        }

        BrirotixNavigation.onConnectionLost(true)
    }
}
