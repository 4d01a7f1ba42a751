/*
 * Click handler on the image search screen that closes it through the parent navigation fragment's
 * exit transition, leaving the selected image untouched, unlike ClearAndNavigateClickListener.
 */
package app.ui.fragment;

import android.view.View;

public final class ParentNavigateClickListener implements View.OnClickListener {
    public final ImageSearchFragment fragment;

    public   ParentNavigateClickListener(ImageSearchFragment imageSearchFragment) {
        this.fragment = imageSearchFragment;
    }

    @Override
    public final void onClick(View view) {
        ImageSearchFragment imageSearchFragment = this.fragment;
        NavigationFragment navigationFragment = imageSearchFragment.parentFragment;
        if (navigationFragment != null) {
            navigationFragment.applyExitTransition(imageSearchFragment);
        }
    }
}
