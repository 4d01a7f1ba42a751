/*
 * Observer of the selected image search result that shows the pinned view while a result is
 * selected and hides it when the value is null.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import android.view.View;
import app.data.ImageSearch;

public final class ItemVisibilityObserver implements Observer {
    public final ImageSearchFragment fragment;

    public   ItemVisibilityObserver(ImageSearchFragment imageSearchFragment) {
        this.fragment = imageSearchFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        ImageSearchFragment imageSearchFragment = this.fragment;
        ImageSearch.ImageResult imageResult = (ImageSearch.ImageResult) obj;
        // A null pinned view makes the update a no-op.
        View view = imageSearchFragment.pinnedView;
        if (view != null) {
            view.setVisibility(imageResult == null ? View.GONE : View.VISIBLE);
        }
    }
}
