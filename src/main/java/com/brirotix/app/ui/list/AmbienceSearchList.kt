/*
 * Two-column grid that builds its own search adapter with no header spacing and starts it on an
 * empty query.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.ui.adapter.AmbienceSearchAdapter
import app.ui.grid.SpacedGridRecyclerView

@Suppress("unused")
class AmbienceSearchList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 2) {
  init {
    headerSpacingDp = 0
    adapter = AmbienceSearchAdapter().apply {
      setQuery("")
    }
  }
}
