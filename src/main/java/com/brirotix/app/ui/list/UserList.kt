/*
 * Two-column collection grid with 24dp header spacing. setUser stores the user on the adapter,
 * binds it to the header when it is not null, and then refreshes.
 */
package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import app.data.User
import app.ui.adapter.CollectionAdapter
import app.ui.grid.SpacedGridRecyclerView

class UserList(ctx: Context, attrs: AttributeSet) : SpacedGridRecyclerView(ctx, attrs, 2) {
  val userAdapter = CollectionAdapter()

  init {
    adapter = userAdapter
    headerSpacingDp = 24
  }

  fun setUser(newUser: User?) {
    with (userAdapter) {
      user = newUser
      if (user != null) {
        headerHolder?.bindUser(user!!)
      }
      refresh()
    }
  }
}
