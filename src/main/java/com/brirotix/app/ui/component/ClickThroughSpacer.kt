/*
 * ClickThroughSpacer is a view that handles a whole touch gesture itself and decides on release
 * what the gesture was. A movement of more than 100 px that points mainly downward makes the
 * hosting AmbienceFragment navigate back. A shorter movement counts as a tap and is passed on to
 * every registered target whose on-screen bounds contain the release point.
 */
package com.brirotix.app.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.ui.fragment.AmbienceFragment

import kotlin.math.abs

class ClickThroughSpacer(ctx: Context, set: AttributeSet?): View(ctx, set) {

  val clickTargets = mutableListOf<View>()
  var downX = 0f
  var downY = 0f

  fun addClickTarget(target: View) {
    clickTargets += target
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {

    when (event?.action) {

      MotionEvent.ACTION_DOWN -> {
        // Keep the parent from intercepting the rest of this gesture.
        parent.requestDisallowInterceptTouchEvent(true)
        downX = event.rawX
        downY = event.rawY
      }

      MotionEvent.ACTION_UP -> {
        val upX = event.rawX
        val upY = event.rawY
        // A long downward swipe navigates back; a short tap is passed on to the click targets under it.
        if ((upX - downX) * (upX - downX) + (upY - downY) * (upY - downY) > 100 * 100) {
          // The drop must be more than twice the sideways movement: 150 against 80 navigates back,
          // while 120 against 100 does nothing.
          if (upY > downY && abs(upY - downY) > abs(upX - downX) * 2) {
            (FragmentManager.findFragment<Fragment>(this) as AmbienceFragment).navigateBack()
          }
        }
        else for (clickTarget in clickTargets) {
          val xy = IntArray(2)
          clickTarget.getLocationOnScreen(xy)
          val x = upX - xy[0]
          val y = upY - xy[1]
          // Every target containing the point is clicked, so overlapping targets are all
          // triggered.
          if (x >= 0 && y >= 0 && x < clickTarget.width && y < clickTarget.height)
            clickTarget.performClick()
        }
      }

      else -> return false
    } // end when
    // Down and up are consumed; any other action returns false.
    return true
  }
}
