/*
 * Click handler that drops the image search selection and then closes the screen through its
 * parent navigation fragment.
 */
package app.ui.fragment;

import android.view.View;

public final class ClearAndNavigateClickListener implements View.OnClickListener {
    public final ImageSearchFragment fragment;

    public   ClearAndNavigateClickListener(ImageSearchFragment imageSearchFragment) {
        this.fragment = imageSearchFragment;
    }

    @Override
    public final void onClick(View view) {
        ImageSearchFragment imageSearchFragment = this.fragment;
        // The selection is cleared whether or not a parent fragment is attached to run the exit.
        imageSearchFragment.getSelectedImage().setValue(null);
        NavigationFragment navigationFragment = imageSearchFragment.parentFragment;
        if (navigationFragment != null) {
            navigationFragment.applyExitTransition(imageSearchFragment);
        }
    }
}
