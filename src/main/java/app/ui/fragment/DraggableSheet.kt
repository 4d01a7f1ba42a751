package app.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.brirotix.app.R

open class DraggableSheet(parent: NavigationFragment? = null) : NavigationFragment(parent) {

    companion object {
        const val zero = 0
    }

    protected var startY: Float = zero.toFloat()
    protected var startX: Float = zero.toFloat()

    @SuppressLint("ClickableViewAccessibility")
    override fun enableNavigation() {
        navigationDisabled = false
        requireView().findViewById<View>(R.id.dragArea)?.let {
            it.setOnTouchListener(SwipeNavigationTouchListener(this, it))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting a click listener makes the root clickable, so taps on the sheet are consumed
        // rather than reaching views behind it.
        view.setOnClickListener(EmptyClickListener2)
    }

    override fun getTransitionEnabled(): Boolean {
        return false
    }

    /**
     * Sheets without scrolling content always count as being at the top.
     */
    open fun isAtTop(): Boolean {
        return true
    }
}
