/*
 * Two-column profile grid with 24dp header spacing. setUser stores the user on the adapter, binds
 * it to the header when both exist, and then reloads.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.data.User
import app.ui.adapter.ProfileAdapter
import app.ui.grid.SpacedGridRecyclerView

class ProfileList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 2) {
  val profileAdapter = ProfileAdapter()

  init {
    adapter = profileAdapter
    headerSpacingDp = 24
  }

  fun setUser(newUser: User?) {
    with (profileAdapter) {
      user = newUser
      // A null user is still stored and reloaded, but bindUser is skipped.
      if (user != null) {
        headerHolder?.bindUser(user!!)
      }
      reload()
    }
  }
}
