package app.ui.fragment;

import android.view.View;

/**
 * Asks the parent sheet to close the owner.
 */
public final class ChildClick implements View.OnClickListener {
    public final MtOptionsFragment owner;

    @Override
    public final void onClick(View v) {
        NavigationFragment sheet = owner;
        NavigationFragment parent = sheet.parentFragment;
        // Unlike DeleteTrackClick, this sets no closeRequested flag; with no parent it does nothing.
        if (parent != null) {
            parent.applyExitTransition(sheet);
        }
    }

    public ChildClick(MtOptionsFragment mtOptionsFragment) {
        owner = mtOptionsFragment;
    }
}
