package app.ui.fragment;

import android.view.View;

/**
 * Sets deleteRequested on the owner, then has its parent sheet close it.
 */
public final class DeleteTrackClick implements View.OnClickListener {
    public final MtOptionsFragment owner;

    @Override
    public final void onClick(View v) {
        owner.setDeleteRequested(true);
        NavigationFragment parent = owner.parentFragment;
        // Without a parent sheet only the flag is set.
        if (parent != null) {
            parent.applyExitTransition(owner);
        }
    }

    public DeleteTrackClick(MtOptionsFragment mtOptionsFragment) {
        owner = mtOptionsFragment;
    }
}
