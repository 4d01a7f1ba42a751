package app.ui.fragment;

import android.view.View;

/**
 * Sets closeRequested on the owner, then has its parent sheet close it.
 */
public final class ResumeClick implements View.OnClickListener {
    public final MtOptionsFragment owner;

    @Override
    public final void onClick(View v) {
        owner.closeRequested = true;
        SheetFragment parent = owner.parentSheet;
        // Without a parent sheet only the flag is set.
        if (parent != null) {
            parent.closeChild(owner);
        }
    }

    public ResumeClick(MtOptionsFragment mtOptionsFragment) {
        owner = mtOptionsFragment;
    }
}
