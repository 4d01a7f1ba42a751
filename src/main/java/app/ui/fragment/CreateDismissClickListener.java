package app.ui.fragment;

import android.view.View;
import com.brirotix.app.ui.fragment.CreateFragment;

/**
 * The create screen's dismiss action only sets the scene private and does not navigate.
 */
public final class CreateDismissClickListener implements View.OnClickListener {
    public final CreateFragment fragment;

    public   CreateDismissClickListener(CreateFragment createFragment) {
        this.fragment = createFragment;
    }

    @Override
    public final void onClick(View view) {
        CreateFragment createFragment = this.fragment;
        createFragment.setPublicState(false);
    }
}
