package app.ui.fragment;

import android.view.View;

/**
 * Marks the owner as needing a reload, then asks its parent sheet to close it.
 */
public final class SetActiveClick implements View.OnClickListener {
    public final CategoriesFragment owner;

    @Override
    public final void onClick(View v) {
        // Set before applyExitTransition, so the flag is already true during that call; with no parent only
        // the flag changes.
        owner.setNeedsReload(true);
        NavigationFragment parent = owner.parentFragment;
        if (parent != null) {
            parent.applyExitTransition(owner);
        }
    }

    public SetActiveClick(CategoriesFragment categoriesFragment) {
        owner = categoriesFragment;
    }
}
