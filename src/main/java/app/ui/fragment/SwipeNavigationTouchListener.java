package app.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.brirotix.app.ui.component.BrirotixNavigation;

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
        // A null event is left unhandled.
        Integer action = motionEvent == null ? null : Integer.valueOf(motionEvent.getAction());
        if (action == null || action.intValue() != MotionEvent.ACTION_DOWN) {
            // Up (1) is only acted on while the content is at the top. Other actions are not
            // consumed.
            if (action == null || action.intValue() != MotionEvent.ACTION_UP || !fragment.isAtTop()) {
                return handled;
            }
            float currX = motionEvent.getRawX();
            float currY = motionEvent.getRawY();
            // For example, dx 30 and dy 120 give 900 + 14400 = 15300 > 10000, and 120 > 60, so it
            // goes back.
            float dx = currX - fragment.startX;
            float dy = currY - fragment.startY;
            // long, mostly downward swipe closes the screen
            if (((dx * dx) + (dy * dy) > 10000.0f) && currY > fragment.startY && dy > 2 * Math.abs(dx)) {
                BrirotixNavigation.Companion.handleBack();
            }
        } else {
            // Down (0) is only taken at the top. The parent is then stopped from intercepting the
            // gesture, and the start point is recorded for the up event.
            if (!fragment.isAtTop()) {
                return handled;
            }
            rootView.getParent().requestDisallowInterceptTouchEvent(true);
            fragment.startX = motionEvent.getRawX();
            fragment.startY = motionEvent.getRawY();
        }
        return true;
    }
}
