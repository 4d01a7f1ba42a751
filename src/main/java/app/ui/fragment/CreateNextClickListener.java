/*
 * Next-button click handler for the create screen whose only action is calling
 * setupPrivacyAnimations, the same call CreateSubmitClickListener makes.
 */
package app.ui.fragment;

import android.view.View;
import com.brirotix.app.ui.fragment.CreateFragment;

public final class CreateNextClickListener implements View.OnClickListener {
    public final CreateFragment fragment;

    public   CreateNextClickListener(CreateFragment createFragment) {
        this.fragment = createFragment;
    }

    @Override
    public final void onClick(View view) {
        CreateFragment createFragment = this.fragment;
        createFragment.setupPrivacyAnimations();
    }
}
