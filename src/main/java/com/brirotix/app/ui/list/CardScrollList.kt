package com.brirotix.app.ui.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import app.data.User
import com.brirotix.app.R
import com.brirotix.app.ui.component.UserImage

/**
 * A horizontal strip of user avatars, one per user, in list order (UserFragment fills it with a
 * user's followers or followed users).
 */
class CardScrollList(ctx: Context, attrs: AttributeSet) : HorizontalScrollView(ctx, attrs) {
  private val row = LinearLayout(ctx).also { addView(it) }

  var users: List<User> = emptyList()
    set(value) {
      field = value
      row.removeAllViews()
      for (user in value) {
        val card = LayoutInflater.from(context).inflate(R.layout.item_user_card, row, false) as UserImage
        card.user = user
        row.addView(card)
      }
    }
}
