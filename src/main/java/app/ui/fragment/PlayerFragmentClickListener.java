package app.ui.fragment;

import android.view.View;

import com.brirotix.app.ui.fragment.PlayerFragment;

/**
 * Forwards every click to the player fragment's updateAmbience, which opens the playing scene.
 */
public final class PlayerFragmentClickListener implements View.OnClickListener {
    public final PlayerFragment fragment;

    public PlayerFragmentClickListener(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.updateAmbience();
    }
}
