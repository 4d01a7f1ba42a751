/*
 * Single-column list of options for one track, with an adapter that the first setTrack call
 * creates. Until then setFlags and setMtAlternatives do nothing. After that they update the
 * adapter's flags or filter chips. Later setTrack calls swap in the new track and send row
 * notifications sized to the change in item count.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import com.brirotix.app.R
import app.data.AmbienceTrackState
import app.data.Track
import app.ui.adapter.TrackOptionsAdapter
import app.ui.grid.SpacedGridRecyclerView

class MtOptionsList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 1) {
  var optionsAdapter: TrackOptionsAdapter? = null

  fun setFlags(visible: Boolean, active: Boolean) {
    with (optionsAdapter) {
      if (this != null) {
        this.visible = visible
        this.active = active
        // The flags are stored on the adapter before the list is told to refresh, so the refresh
        // sees the new values.
        this@MtOptionsList.refreshItems()
      }
    }
  }

  fun setMtAlternatives(alternatives: Array<Track>) {
    with (optionsAdapter) {
      if (this != null) {
        filters = alternatives
        // Filters are stored even when no section holder is bound yet; the chips are only rebound
        // if one exists.
        sectionHolder?.bindChips(alternatives)
      }
    }
  }

  fun setTrack(track: AmbienceTrackState) {
    with (optionsAdapter) {
      if (this == null) {
        optionsAdapter = TrackOptionsAdapter(this@MtOptionsList, track)
        adapter = optionsAdapter
      } else {
        val prevCount = itemCount
        this.track = track
        // Rows from position 2 onward are treated as depending on the track. For example, going
        // from 6 to 4 items removes positions 4–5 and rebinds positions 2–3.
        if (itemCount < prevCount) {
          notifyItemRangeRemoved(itemCount, prevCount - itemCount)
          notifyItemRangeChanged(2, itemCount - 2)
        }
        else if (itemCount > prevCount) {
          // Going from 4 to 6 items inserts positions 4–5 and rebinds the old rows from position 2
          // up to position 3.
          notifyItemRangeInserted(prevCount, itemCount - prevCount)
          notifyItemRangeChanged(2, prevCount - 2)
        }
        else {
          notifyItemRangeChanged(2, itemCount - 2)
        }
        // Uses a generic options title when the track has none.
        headerHolder?.setTitle(this.track.title ?: context.getString(R.string.track_options))
      }
    }
  }
}
