/*
 * Binds one SlugSettings category into a row of title, icon and two background shapes. The icon
 * drawable is found by name at bind time, and the tint comes from SoundIcons.soundColors keyed by
 * the same name. An enabled category shows a filled disk, a disabled one an outlined circle.
 * refresh rebinds the stored category, and row clicks go to a CategoryOpenClickListener holding
 * this holder.
 */
package app.ui.holder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import app.data.SlugSettings
import app.notify.SoundIcons
import com.brirotix.app.MainActivity
import com.brirotix.app.R

class MtCategoryViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_mt_category) {
    private val titleView = itemView.findViewById<TextView>(R.id.mtCatTitle)
    private val iconView = itemView.findViewById<ImageView>(R.id.mtIcon)
    private val diskView = itemView.findViewById<ImageView>(R.id.diskBg)
    private val circleView = itemView.findViewById<ImageView>(R.id.circleBg)
    @JvmField var category: SlugSettings? = null

    init {
        // The disk background stays hidden until bindCategory shows it for an enabled category.
        diskView.visibility = View.GONE

        itemView.setOnClickListener(CategoryOpenClickListener(this))
    }

    override fun refresh() {
        bindCategory(category)
    }

    fun bindCategory(i: SlugSettings?) {
        this.category = i

        // A null category hides all four views without clearing their contents.
        if (i == null) {
            titleView.visibility = View.GONE
            iconView.visibility = View.GONE
            diskView.visibility = View.GONE
            circleView.visibility = View.GONE
            return
        }

        titleView.text = i.title
        // Looks up a drawable named mt_ plus the category name in SoundIcons' app package; the id
        // is 0 when the name or activity is null or no drawable matches.
        val id = i.name?.let {
            val res = MainActivity.instance?.resources
            res?.getIdentifier("mt_$it", "drawable", SoundIcons.getAppPackage())
        } ?: 0
        iconView.setImageResource(id)

        // Names missing from soundColors fall back to opaque light grey.
        val color = SoundIcons.soundColors[i.name] ?: 0xFFD0D0D0.toInt()
        val filter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)

        // Enabled: disk in the category color with a white icon; disabled: circle and icon both in
        // the category color.
        if (i.enabled) {
            val mask = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP)
            diskView.visibility = View.VISIBLE
            circleView.visibility = View.GONE
            diskView.setColorFilter(filter)
            iconView.setColorFilter(mask)
        } else {
            diskView.visibility = View.GONE
            circleView.visibility = View.VISIBLE
            circleView.setColorFilter(filter)
            iconView.setColorFilter(filter)
        }
    }
}
