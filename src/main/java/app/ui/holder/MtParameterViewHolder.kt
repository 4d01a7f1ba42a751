/*
 * Row for one track option, offering either a slider or a chip group. When a slider drag ends, its
 * position is normalized to 0.0–1.0 and sent to the enclosing MtOptionsFragment under the bound
 * item's title. Chip changes go to a ChipIndexListener built around this holder. refresh covers
 * the row with a click-swallowing overlay whenever the adapter is not visible.
 */
package app.ui.holder

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import app.data.SettingOption
import app.ui.adapter.TrackOptionsAdapter
import app.ui.fragment.MtOptionsFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.chip.ChipGroup
import com.brirotix.app.R

class MtParameterViewHolder(parent: ViewGroup, val adapter: TrackOptionsAdapter) : BaseViewHolder(parent, R.layout.item_mt_parameter) {
    val titleView = itemView.findViewById<TextView>(R.id.title)
    val choiceGroup = itemView.findViewById<ChipGroup>(R.id.multipleChoice)
    val slider = itemView.findViewById<SeekBar>(R.id.slider)
    @JvmField var currentItem: SettingOption? = null

    init {
        // Range 0–200 maps progress to 0.0–1.0 in steps of 0.005.
        slider.max = 200
        // Single, required selection keeps exactly one chip checked once one is.
        choiceGroup.isSingleSelection = true
        choiceGroup.isSelectionRequired = true

        val disabler = itemView.findViewById<View>(R.id.disabler)
        disabler.visibility = View.GONE
        disabler.setOnClickListener(NoOpClickListener2.INSTANCE)

        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Only the final position is reported, when the user lets go; nothing happens
                // without a bound item.
                val itemRef = currentItem ?: return
                try {
                    // findFragment throws when no MtOptionsFragment owns the view, and the catch
                    // drops the update then. Example: progress 50 gives 50/200 = 0.25.
                    val dial = FragmentManager.findFragment<MtOptionsFragment>(itemView)
                    val value = slider.progress.toFloat() / slider.max.toFloat()
                    dial.updateParamFloat(itemRef.title, value)
                } catch (e: Exception) {
                }
            }
        })

        choiceGroup.setOnCheckedChangeListener(ChipIndexListener(this))
    }

    override fun refresh() {
        // The no-op click listener set in init makes the visible overlay consume taps.
        itemView.findViewById<View>(R.id.disabler).visibility = if (adapter.visible) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * Shared by every holder through the companion; both start as null.
         */
        var activeTint: ColorStateList? = null
        var inactiveTint: ColorStateList? = null
    }
}
