package app.ui.fragment;

import android.view.View;

import com.brirotix.app.ui.fragment.CreateFragment;

/**
 * Same action as DismissCreateClick: both go through confirmExit.
 */
public final class ExitCreateClick implements View.OnClickListener {
    public final CreateFragment owner;

    @Override
    public final void onClick(View v) {
        owner.confirmExit();
    }

    public ExitCreateClick(CreateFragment createFragment) {
        owner = createFragment;
    }
}
