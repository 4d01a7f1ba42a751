/*
 * On click, opens a CategoriesFragment over the create fragment as a slow drawer, unless the
 * create fragment has navigation disabled.
 */
package app.ui.fragment;

import android.view.View;
import com.brirotix.app.ui.fragment.CreateFragment;

public final class AddSoundClickListener implements View.OnClickListener {
    public final CreateFragment fragment;

    public AddSoundClickListener(CreateFragment createFragment) {
        this.fragment = createFragment;
    }

    @Override
    public final void onClick(View view) {
        CreateFragment createFragment = this.fragment;
        // No screen is pushed while navigation is disabled on the create fragment.
        if (!createFragment.navigationDisabled) {
            // Every allowed click builds a new CategoriesFragment that holds a reference back to
            // the create fragment.
            createFragment.openFragment(new CategoriesFragment(createFragment), NavigationFragment.MODE_DRAWER_SLOW);
        }
    }
}
