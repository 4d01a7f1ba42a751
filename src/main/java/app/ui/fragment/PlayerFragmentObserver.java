package app.ui.fragment;

import com.brirotix.app.ui.fragment.PlayerFragment;

public final class PlayerFragmentObserver implements h.p.q {
    public final PlayerFragment fragment;

    public PlayerFragmentObserver(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    /**
     * Any emitted value is ignored, and every emission refreshes the player fragment state.
     */
    @Override
    public final void a(Object obj) {
        this.fragment.updateState();
    }
}
