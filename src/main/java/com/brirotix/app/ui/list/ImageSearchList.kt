/*
 * Two-column grid with 20dp header spacing. setQuery passes a new search term to its adapter and
 * resets it.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.ui.adapter.ImageSearchAdapter
import app.ui.grid.SpacedGridRecyclerView

class ImageSearchList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 2) {
  init {
    headerSpacingDp = 20
    adapter = ImageSearchAdapter()
  }

  fun setQuery(q: String) {
    with (adapter as ImageSearchAdapter) {
      // Repeating the current query does nothing, so the results are not reset.
      if (q != query) {
        query = q
        reset()
      }
    }
  }
}
