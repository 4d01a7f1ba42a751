/*
 * Two-column grid that only attaches a new notifications adapter when inflated.
 */
package com.brirotix.app.ui.main

import android.content.Context
import android.util.AttributeSet
import app.ui.adapter.NotificationsAdapter
import app.ui.grid.SpacedGridRecyclerView

class NotificationsList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 2) {
  init {
    adapter = NotificationsAdapter()
  }
}
