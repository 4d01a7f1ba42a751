package app.ui.fragment;

import androidx.lifecycle.Observer;

import com.brirotix.app.ui.component.FloatingPlayer;
import com.brirotix.app.ui.fragment.PlayerFragment;

public final class PlayerStyleObserver implements Observer {
    public final PlayerFragment fragment;

    public PlayerStyleObserver(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        String style = (String) value;
        // Changes that arrive while floatingPlayer is null are dropped, not replayed later.
        FloatingPlayer floatingPlayer = fragment.getFloatingPlayer();
        if (floatingPlayer != null) {
            // The value must be a non-null String.
            floatingPlayer.setStyle(style);
        }
    }
}
