/*
 * Single-column grid showing the credits for a scene. setAmbience clears the credits already
 * shown, reports those rows as removed, then starts a coroutine on the main thread to load the new
 * ones.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import app.data.SceneData
import app.ui.adapter.CreditsAdapter
import app.ui.adapter.CreditsLoader
import app.ui.grid.SpacedGridRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreditsList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 1) {
  init {
    headerSpacingDp = 0
    adapter = CreditsAdapter()
  }

  fun setAmbience(ambience: SceneData) {
    with (adapter as CreditsAdapter) {
      Log.d(null, "Credits: Setting ambience")
      val prevCount = getCreditCount()
      credits = null
      if (prevCount > 0) {
        // Removal starts at position 1, so the first row stays in place; the call is skipped when
        // no credits were shown.
        notifyItemRangeRemoved(1, prevCount)
      }

      CoroutineScope(Dispatchers.Main).launch { CreditsLoader(ambience, this@with).load() }
    }
  }
}
