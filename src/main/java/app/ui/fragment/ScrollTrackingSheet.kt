/*
 * Draggable sheet built around a RecyclerView; it shows a footer once the list has scrolled at
 * least 41dp and hides it again when scrolled back. It expects the list as the root's second child
 * and the footer as the third. Creating it hides the app navigation. isAtTop follows the list, so
 * it is true only when the list cannot scroll further up.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.AppState
import app.core.Utils
import kotlin.math.roundToInt

open class ScrollTrackingSheet(fragment: NavigationFragment? = null) :
    DraggableSheet(fragment) {

    // 41dp converted to pixels
    private val threshold = ((41) * (lazy {
        Utils.appContext?.resources?.displayMetrics
    }.value?.density ?: 1f)).roundToInt()

    lateinit var scrollable: RecyclerView
    /**
     * Vertical scroll in pixels, summed from the scroll deltas rather than read from the list.
     */
    private var scrollOffset: Int = 0
    private var scrolledPast = false

    override fun isAtTop(): Boolean {
        return !scrollable.canScrollVertically(-1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.bringToFront()
        val group = view as ViewGroup
        scrollable = group.getChildAt(1) as RecyclerView
        val footer = group.getChildAt(2)
        footer.visibility = View.GONE
        scrollable.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollOffset += dy
                when {
                    // The flag makes each threshold crossing toggle the footer only once. With a
                    // threshold of 108, going from 100 to 110 shows the footer, and coming back to
                    // 90 hides it.
                    scrolledPast && scrollOffset < threshold -> {
                        footer.visibility = View.GONE
                        scrolledPast = false
                    }
                    !scrolledPast && scrollOffset >= threshold -> {
                        footer.visibility = View.VISIBLE
                        scrolledPast = true
                    }
                }
            }
        })
        // Hides navigation before the base class attaches its own click handling.
        AppState.navigationVisible.setValue(false)

        super.onViewCreated(view, savedInstanceState)
    }

    override fun isTransitionEnabled(): Boolean {
        return false
    }
}
