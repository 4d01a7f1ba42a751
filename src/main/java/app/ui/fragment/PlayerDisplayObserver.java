/*
 * Observer of a play-state string that keeps the floating player in step. It first repositions the
 * player. When a player id is current and the player is flagged visible, it loads that scene's
 * icon and title from AmbienceRepository and points the play button at the id. Finally it
 * refreshes the play button state.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import android.util.Log;
import app.core.AppState;
import app.audio.AmbiencePlayer;
import app.data.AmbienceRepository;
import app.data.SceneData;
import app.ui.imageload.NoopBitmapCallback;
import com.brirotix.app.ui.component.AmbienceImage;
import com.brirotix.app.ui.component.FloatingPlayer;
import com.brirotix.app.ui.fragment.PlayerFragment;
import kotlin.jvm.internal.Intrinsics;

public final class PlayerDisplayObserver implements Observer {
    public final PlayerFragment fragment;

    public   PlayerDisplayObserver(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        PlayerFragment playerFragment = this.fragment;
        String str = (String) obj;
        playerFragment.updatePlayerPosition();
        FloatingPlayer floatingPlayer = playerFragment.getFloatingPlayer();
        if (floatingPlayer != null) {
            Log.d(null, "updateDisplay");
            AmbiencePlayer.Companion companion = AmbiencePlayer.Companion;
            // When the current player id is 0, the image, title and button target keep their old
            // values.
            if (companion.getCurrentPlayerId() != 0) {
                // Skipped until AppState.playerVisible holds TRUE; a null value counts as false.
                if (Intrinsics.areEqual(AppState.playerVisible.getValue(), Boolean.TRUE)) {
                    int ambienceId = companion.getCurrentPlayerId();
                    AmbienceRepository repository = AmbienceRepository.instance;
                    SceneData sceneData = repository.getScenesById().get(ambienceId);
                    // An id missing from the scene map skips the image and title but still
                    // retargets the play button.
                    if (sceneData != null) {
                        floatingPlayer.getImage().setImage(sceneData.getIconMobile(), sceneData.getIconFull(), NoopBitmapCallback.Companion.getInstance());
                        floatingPlayer.getText().setText(sceneData.getTitle());
                    }
                    floatingPlayer.getPlayButton().setObject(companion.getCurrentPlayerId());
                }
            }
            Log.d(null, "checkPlayStatus");
            // The state refresh runs on every update while the floating player exists, whatever
            // the id or visibility.
            floatingPlayer.getPlayButton().updateState();
        }
    }
}
