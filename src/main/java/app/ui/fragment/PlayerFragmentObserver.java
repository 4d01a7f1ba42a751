/*
 * Observes a LiveData and asks the player fragment to update its position on each change, without
 * reading the new value.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import com.brirotix.app.ui.fragment.PlayerFragment;

public final class PlayerFragmentObserver implements Observer {
    public final PlayerFragment fragment;

    public PlayerFragmentObserver(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        this.fragment.updatePlayerPosition();
    }
}
