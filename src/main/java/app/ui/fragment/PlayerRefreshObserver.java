/*
 * Observer of a Boolean that ignores the value and only asks the player fragment to update its
 * player position, so true and false trigger the same repositioning.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import com.brirotix.app.ui.fragment.PlayerFragment;

public final class PlayerRefreshObserver implements Observer {
    public final PlayerFragment fragment;

    public   PlayerRefreshObserver(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        PlayerFragment playerFragment = this.fragment;
        Boolean bool = (Boolean) obj;
        playerFragment.updatePlayerPosition();
    }
}
