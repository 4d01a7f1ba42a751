/*
 * Lets a draggable sheet close with a downward swipe while it is at the top. A down event records
 * the raw start point on the sheet and stops the parent from intercepting the gesture. An up event
 * compares the end point with that start and calls handleBack for a long, mostly downward swipe.
 * Events that arrive while the sheet is not at the top, and all other actions, return false.
 */
package app.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.brirotix.app.ui.component.BrirotixNavigation;

import kotlin.jvm.internal.Intrinsics;

public final class SwipeNavigationTouchListener implements View.OnTouchListener {
    public final DraggableSheet fragment;
    public final View rootView;

    public SwipeNavigationTouchListener(DraggableSheet fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        DraggableSheet this_ = this.fragment;
        View $this$run = this.rootView;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        Intrinsics.checkNotNullParameter($this$run, "$this_run");
        Integer action = motionEvent == null ? null : Integer.valueOf(motionEvent.getAction());
        if (action == null || action.intValue() != MotionEvent.ACTION_DOWN) {
            if (action == null || action.intValue() != 1 || !this_.isAtTop()) {
                return handled;
            }
            float currX = motionEvent.getRawX();
            float currY = motionEvent.getRawY();
            float dx = currX - this_.startX;
            float dy = currY - this_.startY;
            // long, mostly downward swipe closes the screen
            if (((dx * dx) + (dy * dy) > 10000.0f) && currY > this_.startY && dy > ((float) 2) * Math.abs(dx)) {
                BrirotixNavigation.Companion.handleBack();
            }
        } else {
            if (!this_.isAtTop()) {
                return handled;
            }
            $this$run.getParent().requestDisallowInterceptTouchEvent(true);
            this_.startX = motionEvent.getRawX();
            this_.startY = motionEvent.getRawY();
        }
        return true;
    }
}
