/*
 * Observer that passes each emitted style string to the player fragment's floating player through
 * setStyle. A null floating player skips the update. A null emitted value fails the not-null check
 * and throws.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;

import com.brirotix.app.ui.component.FloatingPlayer;
import com.brirotix.app.ui.fragment.PlayerFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerStyleObserver implements Observer {
    public final PlayerFragment fragment;

    public PlayerStyleObserver(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        PlayerFragment this_ = this.fragment;
        String it = (String) value;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        FloatingPlayer floatingPlayer = this_.getFloatingPlayer();
        if (floatingPlayer != null) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            floatingPlayer.setStyle(it);
        }
    }
}
