/*
 * Sends the image result of an ImageResultHolder to selectImage on the ImageSearchFragment found
 * from the holder's item view when clicked.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.ImageSearch;
import app.ui.fragment.ImageSearchFragment;

public final class ItemInfoClickListener implements View.OnClickListener {
    public final ImageResultHolder owner;

    public ItemInfoClickListener(ImageResultHolder imageResultHolder) {
        this.owner = imageResultHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ImageResultHolder owner = this.owner;
        ImageSearch.ImageResult result = owner.result;
        // A holder with no result ignores the click, and a failed fragment lookup or cast is
        // caught, so such a click also has no effect.
        if (result != null) {
            try {
                View itemView = owner.itemView;
                ((ImageSearchFragment) FragmentManager.findFragment(itemView)).selectImage(result);
            } catch (Exception e) {
            }
        }
    }
}
