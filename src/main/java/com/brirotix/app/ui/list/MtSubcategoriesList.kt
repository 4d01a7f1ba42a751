/*
 * Single-column subcategory list with 120dp of bottom padding. setParentCategory replaces the
 * whole adapter with one built for the given parent category.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.core.Utils
import app.ui.adapter.SubcategoryAdapter
import app.ui.grid.SpacedGridRecyclerView
import kotlin.math.roundToInt

class MtSubcategoriesList(ctx: Context, attrs: AttributeSet) :
    SpacedGridRecyclerView(ctx, attrs, 1) {

  fun setParentCategory(parentCategory: Int) {
    adapter = SubcategoryAdapter(parentCategory)
  }

  init {
    // Density falls back to 1 with no app context, which gives 120px of padding.
    setPadding(0, 0, 0, (120f * (Utils.appContext?.resources?.displayMetrics?.density ?: 1f)).roundToInt())
  }
}
