package app.ui.fragment;

import com.brirotix.app.ui.fragment.CreateFragment;

/**
 * Opens the editor now when resumed, otherwise defers it by setting editPending.
 */
public final class PendingEditObserver implements h.p.q {
    public final CreateFragment fragment;

    @Override
    public final void a(Object obj) {
        Boolean pending = (Boolean) obj;
        // False values are ignored and never clear an earlier pending flag.
        if (pending) {
            if (fragment.resumed) {
                fragment.openEditor();
            } else {
                fragment.editPending = true;
            }
        }
    }

    public PendingEditObserver(CreateFragment createFragment) {
        fragment = createFragment;
    }
}
