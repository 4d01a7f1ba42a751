/*
 * Opens the player for the ambience in an AmbienceStatsHolder, through the NavigationFragment that
 * hosts the view stored at construction.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.fragment.NavigationFragment;

public final class SafeTrackPlayClickListener implements View.OnClickListener {
    public final AmbienceStatsHolder owner;
    public final View view;

    public SafeTrackPlayClickListener(AmbienceStatsHolder ambienceStatsHolder, View view) {
        this.owner = ambienceStatsHolder;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AmbienceStatsHolder owner = this.owner;
        // An id of 0 is skipped; failures in finding or casting the host fragment are caught, so
        // such a click then does nothing.
        if (owner.ambienceId != 0) {
            try {
                ((NavigationFragment) FragmentManager.findFragment(this.view)).openAmbience(owner.ambienceId, owner.image);
            } catch (Exception e) {
            }
        }
    }
}
