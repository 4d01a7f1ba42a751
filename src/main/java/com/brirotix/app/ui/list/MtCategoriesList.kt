/*
 * Three-column category grid with 120dp of bottom padding converted to pixels.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.core.Utils
import app.ui.adapter.CategoryListAdapter
import app.ui.grid.SpacedGridRecyclerView
import kotlin.math.roundToInt

class MtCategoriesList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 3) {
  init {
    adapter = CategoryListAdapter()
    // With no app context the multiply is skipped and 120 raw pixels are used; at density 2.0 the
    // padding is 240px.
    setPadding(0, 0, 0, (Utils.appContext?.resources?.displayMetrics?.density?.times(120) ?: 120f).roundToInt())
  }
}
