package app.ui.fragment;

import com.brirotix.app.ui.fragment.PlayerFragment;

/**
 * Repositions the player on every change, whatever the flag's value.
 */
public final class PlayerRefreshObserver implements h.p.q {
    public final PlayerFragment fragment;

    public   PlayerRefreshObserver(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public final void a(Object obj) {
        PlayerFragment playerFragment = this.fragment;
        Boolean bool = (Boolean) obj;
        playerFragment.updatePlayerPosition();
    }
}
