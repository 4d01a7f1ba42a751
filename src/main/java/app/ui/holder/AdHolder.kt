/*
 * Binds no data; it only inflates the item_ad layout.
 */
package app.ui.holder

import android.view.ViewGroup
import com.brirotix.app.R

class AdHolder(root: ViewGroup): BaseViewHolder(root, R.layout.item_ad)
