/*
 * Shows the target view for a positive observed count and hides it with GONE, which removes it
 * from layout, for zero or negative counts.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import android.view.View;

public final class VisibilityObserver implements Observer {
    public final View target;

    @Override
    public final void onChanged(Object obj) {
        Integer count = (Integer) obj;
        target.setVisibility(count.intValue() > 0 ? View.VISIBLE : View.GONE);
    }

    public VisibilityObserver(View view) {
        target = view;
    }
}
