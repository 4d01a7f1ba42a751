/*
 * Shows a single-select chip group of alternative tracks for the track held by
 * TrackOptionsAdapter. bindChips rebuilds the chips with the master track first and checked,
 * followed by the other tracks, and then attaches a TrackChipSelectListener. refresh shows or
 * hides a disabler overlay from adapter.active. Chip color lists are loaded once and shared by all
 * holders through the companion.
 */
package app.ui.holder

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup

import app.core.Utils
import app.data.Track
import app.ui.adapter.TrackOptionsAdapter

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.brirotix.app.R

class ChoiceGroupHolder(root: ViewGroup, val adapter: TrackOptionsAdapter) :
    BaseViewHolder(root, R.layout.item_mt_alternatives) {

    val chipGroup = itemView.findViewById<ChipGroup>(R.id.alternativeChoice)

    init {
        chipGroup.isSingleSelection = true
        // With selection required, tapping the checked chip cannot leave the group with no chip
        // checked.
        chipGroup.isSelectionRequired = true

        itemView.findViewById<View>(R.id.disabler).run {
            visibility = View.GONE
            // The overlay starts hidden, and the no-op click listener makes it consume taps that
            // land on it while refresh shows it.
            setOnClickListener(NoOpClickListener.instance)
        }
    }

    override fun refresh() {
        itemView.findViewById<View>(R.id.disabler).visibility =
            if (adapter.active) View.GONE else View.VISIBLE
    }

    fun createChip(track: Track) = Chip(itemView.context, null).apply {
        // The chip's view id is the trackId, so the checked id reported by the group identifies
        // the track.
        id = track.trackId
        text = track.title
        isCheckable = true
        isCloseIconVisible = false
        isCheckedIconVisible = false

        setTextAppearanceResource(R.style.chipText)

        val context = itemView.context
        // The first chip created loads the color list, and every later chip in any holder reuses
        // it.
        chipTextColors ?: run {
            chipTextColors = context.resources.getColorStateList(R.color.chip_text_colors, null)!!
        }
        setTextColor(chipTextColors)

        chipBackgroundColors ?: run {
            chipBackgroundColors = context.resources.getColorStateList(R.color.chip_background_colors, null)!!
        }
        setChipBackgroundColor(chipBackgroundColors)

        // These are density-independent sizes converted to pixels.
        chipStartPadding = Utils.dpToPx(10).toFloat()
        chipEndPadding = Utils.dpToPx(10).toFloat()
        chipMinHeight = Utils.dpToPx(38).toFloat()
    }

    fun bindChips(tracks: Array<Track>) {
        // The holder is reused across rows, so the old chips and their checked state are cleared
        // before rebuilding.
        chipGroup.removeAllViews()
        chipGroup.clearCheck()

        val previousVersion = adapter.track.master

        if (previousVersion != null) {
            createChip(previousVersion).run {
                isChecked = true
                chipGroup.addView(this)
            }
        }

        tracks.forEach {
            // This skips the master's duplicate. For example, with master id 5 and tracks [5, 7],
            // the chips are 5 (checked) and then 7.
            if (previousVersion == null || it.trackId != previousVersion.trackId) {
                chipGroup.addView(createChip(it))
            }
        }

        // The listener is set after the chips are added, so the master chip checked above is not
        // reported to it.
        chipGroup.setOnCheckedChangeListener(TrackChipSelectListener(this))
    }

    companion object {
        private var chipTextColors: ColorStateList? = null
        private var chipBackgroundColors: ColorStateList? = null
    }
}
