/*
 * A sort header whose layout is chosen by mood type, with any unknown type getting the chill
 * layout. It offers three sort options whose active views are faded in or out by alpha to show the
 * current selection. Subclasses receive changes through onSelectionChanged, and each option's
 * click listener is given this holder.
 */
package app.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.brirotix.app.R

abstract class SortHeaderHolder(root: ViewGroup, type: String) :
    BaseViewHolder(
        root, when (type) {
            "focus" -> R.layout.header_focus
            "sleep" -> R.layout.header_sleep
            "meditate" -> R.layout.header_meditate
            "adventure" -> R.layout.header_adventure
            else -> R.layout.header_chill
        }
    ) {
    // Must be "top-rated", "popular" or "latest"; any other value leaves all three active views
    // transparent.
    var selected = "top-rated"
    val topRatedView: View
    val popularView: View
    val latestView: View

    abstract fun onSelectionChanged(selection: String)

    init {
        topRatedView = itemView.findViewById<TextView>(R.id.select_topRated_active)
        topRatedView.setOnClickListener(TopRatedClickListener(this))

        popularView = itemView.findViewById<TextView>(R.id.select_popular_active)
        popularView.setOnClickListener(PopularClickListener(this))

        latestView = itemView.findViewById<TextView>(R.id.select_latest_active)
        latestView.setOnClickListener(LatestClickListener(this))

        // The initial state is applied without animation, so the header appears already correct.
        updateButtons(false)
    }

    fun setAlphaAnimated(v: View, alpha: Float, animate: Boolean) {
        // Returning early avoids restarting a fade that would not change anything.
        if (v.alpha == alpha) {
            return
        }

        if (animate) {
            val animation = v.animate()
            animation.duration = 200
            animation.alpha(alpha)
            animation.start()
        } else {
            v.alpha = alpha
        }
    }

    fun updateButtons(animate: Boolean) {
        setAlphaAnimated(topRatedView, if (selected == "top-rated") 1f else 0f, animate)
        setAlphaAnimated(popularView, if (selected == "popular") 1f else 0f, animate)
        setAlphaAnimated(latestView, if (selected == "latest") 1f else 0f, animate)
    }
}
