/*
 * Observes a Boolean flag for the create screen and calls onSaveFailed(true) for each true value;
 * false values cause no call.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import com.brirotix.app.ui.fragment.CreateFragment;

public final class EnableObserver implements Observer {
    public final CreateFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        Boolean enabled = (Boolean) obj;
        if (enabled) {
            fragment.onSaveFailed(true);
        }
    }

    public EnableObserver(CreateFragment createFragment) {
        fragment = createFragment;
    }
}
