/*
 * Click handler for the create screen. It keeps a reference to its CreateFragment and forwards
 * each click to that fragment's animation setup.
 */
package app.ui.fragment;

import android.view.View;

import com.brirotix.app.ui.fragment.CreateFragment;

/**
 * Same action as ExitCreateClick: both go through setupPrivacyAnimations.
 */
public final class DismissCreateClick implements View.OnClickListener {
    public final CreateFragment owner;

    @Override
    public final void onClick(View v) {
        owner.setupPrivacyAnimations();
    }

    public DismissCreateClick(CreateFragment createFragment) {
        owner = createFragment;
    }
}
