/*
 * Row for a subcategory with a title, a check image and a play/pause button. The check image
 * starts fully transparent, and taps on it go to a SelectionToggleListener holding this holder.
 */
package app.ui.holder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.data.SlugSettings
import com.brirotix.app.R
import com.brirotix.app.ui.component.PlayPauseButton

class MtSubcategoryViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_mt_subcategory) {
    val titleView = itemView.findViewById<TextView>(R.id.subcatTitle)
    val checkBox = itemView.findViewById<ImageView>(R.id.checkbox_on)
    val playPauseButton = itemView.findViewById<PlayPauseButton>(R.id.subcatPlayPause)
    @JvmField var subcategory: SlugSettings? = null

    init {
        checkBox.alpha = 0f

        checkBox.setOnClickListener(SelectionToggleListener(this))
    }
}
