/*
 * Base for sheet fragments that turn on swipe handling when navigation is enabled, by attaching a
 * touch listener to their drag area. Their transition is disabled, and isAtTop reports true here
 * unless a subclass overrides it.
 */
package app.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.brirotix.app.R

open class DraggableSheet(parent: NavigationFragment? = null) : NavigationFragment(parent) {

    companion object {
        const val zero = 0
    }

    /**
     * Drag start coordinates, exposed to subclasses as plain fields.
     */
    @JvmField protected var startY: Float = zero.toFloat()
    @JvmField protected var startX: Float = zero.toFloat()

    @SuppressLint("ClickableViewAccessibility")
    override fun enableNavigation() {
        navigationDisabled = false
        // The drag area is optional. Without one, navigation is still enabled but no swipe
        // listener is attached.
        requireView().findViewById<View>(R.id.dragArea)?.let {
            it.setOnTouchListener(SwipeNavigationTouchListener(this, it))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting a click listener makes the root clickable, so the sheet consumes taps instead of
        // passing them to views beneath it.
        view.setOnClickListener(EmptyClickListener2.INSTANCE)
    }

    override fun isTransitionEnabled(): Boolean {
        return false
    }

    open fun isAtTop(): Boolean {
        return true
    }
}
