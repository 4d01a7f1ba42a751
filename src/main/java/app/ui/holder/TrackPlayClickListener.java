/*
 * Opens the player for the ambience in an AmbienceHolder, finding the NavigationFragment from the
 * view stored at construction.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.fragment.NavigationFragment;

public final class TrackPlayClickListener implements View.OnClickListener {
    public final AmbienceHolder owner;
    /**
     * findFragment starts from this stored view, not from the clicked one; a failed lookup or cast
     * is not caught here and propagates.
     */
    public final View view;

    public TrackPlayClickListener(AmbienceHolder ambienceHolder, View view) {
        this.owner = ambienceHolder;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AmbienceHolder owner = this.owner;
        // An ambienceId of 0 is ignored. Other ids open the player with the holder's image.
        if (owner.ambienceId != 0) {
            ((NavigationFragment) FragmentManager.findFragment(this.view)).openAmbience(owner.ambienceId, owner.image);
        }
    }
}
