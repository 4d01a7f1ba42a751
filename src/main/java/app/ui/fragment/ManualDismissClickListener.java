/*
 * Click handler on the category screen that marks the category as applied and then, when a parent
 * navigation fragment is attached, runs its exit transition for this screen.
 */
package app.ui.fragment;

import android.view.View;

public final class ManualDismissClickListener implements View.OnClickListener {
    public final CategoryFragment fragment;

    public   ManualDismissClickListener(CategoryFragment categoryFragment) {
        this.fragment = categoryFragment;
    }

    @Override
    public final void onClick(View view) {
        CategoryFragment categoryFragment = this.fragment;
        categoryFragment.setApplied(true);
        NavigationFragment navigationFragment = categoryFragment.parentFragment;
        if (navigationFragment != null) {
            navigationFragment.applyExitTransition(categoryFragment);
        }
    }
}
