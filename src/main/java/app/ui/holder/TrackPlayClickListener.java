package app.ui.holder;

import android.view.View;

import app.ui.fragment.NavigationFragment;

public final class TrackPlayClickListener implements View.OnClickListener {
    public final AmbienceHolder owner;
    public final View view;

    public TrackPlayClickListener(AmbienceHolder ambienceHolder, View view) {
        this.owner = ambienceHolder;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AmbienceHolder owner = this.owner;
        // An ambienceId of 0 is ignored. Other ids open the player at the holder's index.
        if (owner.ambienceId != 0) {
            ((NavigationFragment) h.i.a.p(this.view)).openPlayer(owner.ambienceId, owner.index);
        }
    }
}
