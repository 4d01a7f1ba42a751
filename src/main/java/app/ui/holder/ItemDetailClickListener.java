/*
 * Passes the image result bound to an ImageResultHolder to selectImage on the ImageSearchFragment
 * that hosts the holder's item view.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.ImageSearch;
import app.ui.fragment.ImageSearchFragment;

public final class ItemDetailClickListener implements View.OnClickListener {
    public final ImageResultHolder owner;

    public ItemDetailClickListener(ImageResultHolder imageResultHolder) {
        this.owner = imageResultHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ImageResultHolder owner = this.owner;
        ImageSearch.ImageResult result = owner.result;
        // With no result bound the click is ignored; if the host fragment cannot be found or is
        // not an ImageSearchFragment, the exception is caught and nothing happens.
        if (result != null) {
            try {
                View itemView = owner.itemView;
                ((ImageSearchFragment) FragmentManager.findFragment(itemView)).selectImage(result);
            } catch (Exception e) {
            }
        }
    }
}
