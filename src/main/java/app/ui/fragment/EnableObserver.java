package app.ui.fragment;

import com.brirotix.app.ui.fragment.CreateFragment;

/**
 * Enables editing when the observed value is true.
 */
public final class EnableObserver implements h.p.q {
    public final CreateFragment fragment;

    @Override
    public final void a(Object obj) {
        Boolean enabled = (Boolean) obj;
        // False never disables editing again; only true has an effect.
        if (enabled) {
            fragment.enableEditing(true);
        }
    }

    public EnableObserver(CreateFragment createFragment) {
        fragment = createFragment;
    }
}
