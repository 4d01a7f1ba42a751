/*
 * Two-column grid that reads its mood from the first styled attribute in the layout and passes it
 * to a mood adapter set to the top-rated query.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.core.ThemeAttrIds
import app.ui.adapter.MoodListAdapter
import app.ui.grid.SpacedGridRecyclerView

class MoodList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 2) {
  var mood: String = ""

  init {
    val ta = context.theme.obtainStyledAttributes(attrs, ThemeAttrIds.shapeAttrs, 0, 0)
    try {
      mood = ta.getString(0).toString()
      val mAdapter = MoodListAdapter(mood, this)
      mAdapter.query = "top-rated"
      adapter = mAdapter
    } finally {
      // recycle sits in finally so the typed array is released even if creating the adapter
      // throws.
      ta.recycle()
    }
  }
}
