package app.ui.fragment;

import android.view.View;

/**
 * Marks the owner as close-requested, then asks its parent sheet to close it.
 */
public final class SetActiveClick implements View.OnClickListener {
    public final CategoriesFragment owner;

    @Override
    public final void onClick(View v) {
        // Set before closeChild, so the flag is already true during that call; with no parent only
        // the flag changes.
        owner.closeRequested = true;
        SheetFragment parent = owner.parentSheet;
        if (parent != null) {
            parent.closeChild(owner);
        }
    }

    public SetActiveClick(CategoriesFragment categoriesFragment) {
        owner = categoriesFragment;
    }
}
