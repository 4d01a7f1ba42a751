/*
 * Click handler for the create screen. It keeps a reference to its CreateFragment and forwards
 * each click to that fragment's animation setup.
 */
package app.ui.fragment;

import android.view.View;

import com.brirotix.app.ui.fragment.CreateFragment;

/**
 * Same action as DismissCreateClick: both go through setupPrivacyAnimations.
 */
public final class ExitCreateClick implements View.OnClickListener {
    public final CreateFragment owner;

    @Override
    public final void onClick(View v) {
        owner.setupPrivacyAnimations();
    }

    public ExitCreateClick(CreateFragment createFragment) {
        owner = createFragment;
    }
}
