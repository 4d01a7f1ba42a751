/*
 * Holds a credits row's title and license logo for the adapter to fill, along with the Credit it
 * shows. A click on the optional link logo goes to OpenLinkClickListener.
 */
package app.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.adapter.CreditsAdapter
import com.brirotix.app.R

class CreditsHolder(root: ViewGroup): BaseViewHolder(root, R.layout.item_credits) {
    val titleText = itemView.findViewById<TextView>(R.id.title)
    val licenseLogo = itemView.findViewById<ImageView>(R.id.license_logo)
    
    @JvmField var credit: CreditsAdapter.Credit? = null
    init {
        itemView.findViewById<View>(R.id.link_logo)?.setOnClickListener(OpenLinkClickListener(this, root))
    }
}
