package app.ui.fragment;

import android.view.View;
import app.data.ImageSearch;

/**
 * The pinned view shows only while the observed result is non-null; null makes it gone.
 */
public final class ItemVisibilityObserver implements h.p.q {
    public final ImageSearchFragment fragment;

    public   ItemVisibilityObserver(ImageSearchFragment imageSearchFragment) {
        this.fragment = imageSearchFragment;
    }

    @Override
    public final void a(Object obj) {
        ImageSearchFragment imageSearchFragment = this.fragment;
        ImageSearch.ImageResult imageResult = (ImageSearch.ImageResult) obj;
        View view = imageSearchFragment.pinnedView;
        // Nothing happens when the pinned view doesn't exist.
        if (view != null) {
            view.setVisibility(imageResult == null ? 8 : 0);
        }
    }
}
