/*
 * Shows one image search result with its thumbnail, an author credit, an HD preview and a
 * selection checkmark. The adapter fills the views and result, and refresh keeps the checkmark in
 * step with result.visible.
 */
package app.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.data.ImageSearch
import com.brirotix.app.R

class ImageResultHolder(root: ViewGroup): BaseViewHolder(root, R.layout.item_image) {
    
    @JvmField var result: ImageSearch.ImageResult? = null
    val image: ImageView = itemView.findViewById(R.id.resultImageView)
    val hdPreview: ImageView = itemView.findViewById(R.id.resultHdPreview)
    val authorText: TextView = itemView.findViewById(R.id.authorText)
    val authorBackground: View = itemView.findViewById(R.id.authorBG)
    val checkmark: View = itemView.findViewById(R.id.checkmark)
    
    init {
        // On link click
        authorText.setOnClickListener(OpenUrlClickListener(this))

        // Hide checkmark
        checkmark.visibility = View.GONE

        // Stays invisible until ResultHdLoadCallback reports a loaded preview for the same result.
        hdPreview.visibility = View.INVISIBLE
        hdPreview.setOnClickListener(ItemInfoClickListener(this))

        image.setOnClickListener(ItemDetailClickListener(this))
    }
    
    override fun refresh() {
        // With no result, or with visible false, the checkmark is removed from layout.
        checkmark.visibility = if (null!=result && result!!.visible) View.VISIBLE else View.GONE
    }
}
