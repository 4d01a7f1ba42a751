/*
 * Empty-state row shown when a list has no items. The constructor sizes a top spacer from the
 * screen height left over after the header, an optional 50dp and a 150dp reserve. showEmptyState
 * then picks the title, message, icon and create button from a tab code. Tabs 1 and 2 replace the
 * spacer height with a fixed value. Any code not listed leaves the row unchanged. The button's
 * click always goes to CreateClickListener.
 */
package app.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.AppState
import app.core.Utils
import com.brirotix.app.R
import kotlin.math.roundToInt

class NoResultViewHolder(parent: ViewGroup, header: View) : BaseViewHolder(parent, R.layout.item_no_result) {
    private val topSpace = itemView.findViewById<View>(R.id.topSpace)
    private val iconContainer = itemView.findViewById<ImageView>(R.id.icon)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val textView = itemView.findViewById<TextView>(R.id.text)
    private val buttonView = itemView.findViewById<TextView>(R.id.button)

    init {
        // Reads navigationVisible; when true, 50dp more is taken off the available height.
        val playerOpened = AppState.navigationVisible.value == true
        val addHeight = if (playerOpened) (Utils.appContext?.resources?.displayMetrics?.density?.times(50) ?: 50f).roundToInt() else 0
        // header.height is read once, at construction, and the result is not recomputed later.
        val height = (Utils.appContext?.resources?.displayMetrics?.heightPixels ?: 0) - header.height - addHeight
        val params = this.layoutParams()
        // Example: heightPixels 2000, header 400, density 2.0, navigation visible: 2000 − 400 −
        // 100 = 1500, minus 300 = 1200, divided by 3 gives a 400 px spacer.
        params.height = (height - (Utils.appContext?.resources?.displayMetrics?.density?.times(150) ?: 150f).roundToInt()) / 3
        topSpace.layoutParams = params
        buttonView.setOnClickListener(CreateClickListener.INSTANCE)
    }

    fun showEmptyState(tab: Int, user: String?) {
        when (tab) {
            // Own ambiences: short 36dp spacer, a title, and the only case that shows the create
            // button.
            2 -> {
                val params = this.layoutParams()
                params.height = (Utils.appContext?.resources?.displayMetrics?.density?.times(36) ?: 36f).roundToInt()
                topSpace.layoutParams = params
                this.setTitle(R.string.you_no_ambience)
                this.setButtonVisible(true)
                this.setMessage(R.string.you_create_ambience)
                iconContainer.setImageResource(R.drawable.ic_handwave)
            }
            // Own favorites: 24dp spacer with a title and no button.
            1 -> {
                val params = this.layoutParams()
                params.height = (Utils.appContext?.resources?.displayMetrics?.density?.times(24) ?: 24f).roundToInt()
                topSpace.layoutParams = params
                this.setTitle(R.string.you_no_favorite)
                this.setButtonVisible(false)
                this.setMessage(R.string.you_add_favorite)
                iconContainer.setImageResource(R.drawable.ic_heart)
            }
            // Tabs 3 to 8 keep the spacer height from init and show only a message and icon, no
            // title.
            4 -> {
                this.setTitle(0)
                this.setButtonVisible(false)
                this.setMessage(R.string.user_no_ambience)
                iconContainer.setImageResource(R.drawable.ic_shrug)
            }
            3 -> {
                this.setTitle(0)
                this.setButtonVisible(false)
                this.setMessage(R.string.user_no_favorite)
                iconContainer.setImageResource(R.drawable.ic_shrug)
            }
            5 -> {
                this.setTitle(0)
                this.setButtonVisible(false)
                this.setMessage(R.string.you_no_follower)
                iconContainer.setImageResource(R.drawable.ic_island)
            }
            6 -> {
                this.setTitle(0)
                this.setButtonVisible(false)
                this.setMessage(R.string.you_no_following)
                iconContainer.setImageResource(R.drawable.ic_island)
            }
            7 -> {
                this.setTitle(0)
                this.setButtonVisible(false)
                this.setMessage(R.string.user_no_follower)
                iconContainer.setImageResource(R.drawable.ic_island)
            }
            8 -> {
                this.setTitle(0)
                this.setButtonVisible(false)
                this.setMessage(R.string.user_no_following)
                iconContainer.setImageResource(R.drawable.ic_island)
            }
            // Tab 20 shows a no-result message formatted with user; 13, 17 and 18 show a
            // private-content message with a padlock.
            13, 17, 18, 20 -> {
                this.setTitle(0)
                this.setButtonVisible(false)

                if (tab == 20) {
                    iconContainer.setImageResource(R.drawable.ic_meh)
                    val text = this.itemView.resources.getString(R.string.no_result_for, user)
                    textView.text = text
                } else {
                    this.setMessage(R.string.this_is_private)
                    iconContainer.setImageResource(R.drawable.ic_padlock)
                }
            }
        }
    }

    /**
     * Returns the spacer's current params, which callers mutate and reassign, or new match-parent,
     * zero-height ConstraintLayout params when the spacer has none.
     */
    fun layoutParams(): ViewGroup.LayoutParams {
        return topSpace.layoutParams ?: ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    }

    fun setButtonVisible(visible: Boolean) {
        buttonView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * message must be a valid string resource id; getText keeps any styling in it.
     */
    fun setMessage(message: Int) {
        val text = this.itemView.resources.getText(message)
        textView.text = text
    }

    /**
     * A title of 0 hides the title view instead of setting text.
     */
    fun setTitle(title: Int) {
        if (title != 0) {
            titleView.setText(title)
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }
    }

    companion object {
        const val NO_RESULT_PADDING: Int = 0
    }
}
