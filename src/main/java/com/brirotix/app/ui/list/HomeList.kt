/*
 * Two-column grid whose only setup is attaching a fresh home-list adapter when the view is
 * inflated.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.ui.adapter.HomeListAdapter
import app.ui.grid.SpacedGridRecyclerView

class HomeList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 2) {
  init {
    adapter = HomeListAdapter()
  }
}
