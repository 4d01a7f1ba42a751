/*
 * Observer of an Integer count that shows the view for positive counts and hides it otherwise.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import android.view.View;

public final class VisibilityObserver2 implements Observer {
    public final View view;

    public   VisibilityObserver2(View view) {
        this.view = view;
    }

    @Override
    public final void onChanged(Object obj) {
        View view = this.view;
        Integer count = (Integer) obj;
        // Hide the view when the count is zero
        view.setVisibility(count.intValue() > 0 ? View.VISIBLE : View.GONE);
    }
}
