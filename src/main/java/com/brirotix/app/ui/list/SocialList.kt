/*
 * Single-column follow list with 21dp header spacing. setUser stores the user on the adapter,
 * writes the user's name into the header when both exist, and then reloads.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.data.User
import app.ui.adapter.FollowAdapter
import app.ui.grid.SpacedGridRecyclerView

class SocialList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 1) {
  val socialAdapter = FollowAdapter()

  init {
    adapter = socialAdapter
    headerSpacingDp = 21
  }

  fun setUser(newUser: User?) {
    with (socialAdapter) {
      user = newUser
      // A null user skips the name write but still triggers the reload.
      if (user != null) {
        headerHolder?.nameText?.text = user!!.name
      }
      reload()
    }
  }
}
