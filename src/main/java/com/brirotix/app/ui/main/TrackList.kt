/*
 * Two-column GridView of a scene's tracks that is measured to the height of all its rows. It
 * starts with an empty adapter. loadAmbience replaces that adapter with one for a scene and passes
 * along the showOptions flag read from the layout. notifyTracksChanged and setCursorsVisible cast
 * the adapter to TrackListAdapter, which both init and loadAmbience attach.
 */
package com.brirotix.app.ui.main

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView
import com.brirotix.app.R
import app.core.ThemeAttrIds
import app.core.Utils
import app.data.SceneData
import app.ui.adapter.TrackListAdapter
import com.brirotix.app.ui.component.TrackVolumeControl
import app.notify.GridRefreshRunnable

class TrackList(ctx: Context, attrs: AttributeSet) : GridView(ctx, attrs) {
  var showOptions: Boolean = false

  companion object {
    const val defaultMode = 0
  }

  init {
    adapter = TrackListAdapter(null, false, null)
    numColumns = 2
    verticalSpacing = Utils.dpToPxRounded(20)
    stretchMode = STRETCH_COLUMN_WIDTH

    val ta = ctx.theme.obtainStyledAttributes(attrs, ThemeAttrIds.fontAttrs, 0, 0)
    try {
      // Read from the first attribute in the styled set; false when the layout leaves it out.
      showOptions = ta.getBoolean(0, false)
    } finally {
      ta.recycle()
    }

    setPadding(0, 0, 0, Utils.dpToPxRounded(140))
    // Turning off clipToPadding lets rows draw into the 140dp bottom padding.
    clipToPadding = false
  }

  // Measures with an unbounded height so the grid grows to show every row
  public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // MEASURED_SIZE_MASK is the largest size a MeasureSpec can carry.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST))
    // The measured height is copied into layoutParams, so later layout passes use the full height.
    layoutParams.height = measuredHeight
  }

  fun loadAmbience(ambience: SceneData, listener: TrackListAdapter.TrackListener, loading: Boolean) {
    val adapter = TrackListAdapter(ambience, showOptions, listener)
    adapter.loading = loading
    adapter.dataSetObservers.forEach { it.onChanged() }

    setAdapter(adapter)
    // A GridRefreshRunnable is posted 100ms after the new adapter is attached.
    postDelayed(GridRefreshRunnable(this), 100)
  }

  fun notifyTracksChanged() {
    for (observer in (adapter as TrackListAdapter).dataSetObservers) {
      observer.onChanged()
    }
  }

  /**
   * Updates the volume controls in the rows currently on screen, then also stores the flag on the
   * adapter.
   */
  fun setCursorsVisible(visible: Boolean) {
    val end = this.childCount
    if (end > 0) {
      for (i in 0 until end) {
        val child = this.getChildAt(i)
        val vc = child.findViewById<TrackVolumeControl>(R.id.trackVolumeControl)
        vc?.showCursor = visible
      }
    }

    (this.adapter as TrackListAdapter).showCursor = visible
  }
}
