package app.ui.fragment;

import androidx.lifecycle.Observer;
import com.brirotix.app.ui.fragment.CreateFragment;

/**
 * Once the graphics are ready, sends a requested save now, otherwise sets graphicsReady so
 * that the next save goes out at once.
 */
public final class PendingEditObserver implements Observer {
    public final CreateFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        Boolean pending = (Boolean) obj;
        // False values are ignored and never clear an earlier flag.
        if (pending) {
            if (fragment.getSaveRequested()) {
                fragment.sendSaveRequest();
            } else {
                fragment.setGraphicsReady(true);
            }
        }
    }

    public PendingEditObserver(CreateFragment createFragment) {
        fragment = createFragment;
    }
}
