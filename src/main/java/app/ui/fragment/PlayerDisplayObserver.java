package app.ui.fragment;

import android.util.Log;
import app.core.AppState;
import app.audio.AmbiencePlayer;
import app.data.AmbienceRepository;
import app.data.SceneData;
import com.brirotix.app.ui.component.AmbienceImage;
import com.brirotix.app.ui.component.FloatingPlayer;
import com.brirotix.app.ui.fragment.PlayerFragment;
import kotlin.jvm.internal.Intrinsics;

/**
 * On every status change, repositions the player and, if the floating player exists, refreshes its
 * content.
 */
public final class PlayerDisplayObserver implements h.p.q {
    public final PlayerFragment fragment;

    public   PlayerDisplayObserver(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public final void a(Object obj) {
        PlayerFragment playerFragment = this.fragment;
        String str = (String) obj;
        playerFragment.updatePlayerPosition();
        FloatingPlayer floatingPlayer = playerFragment.floatingPlayer;
        if (floatingPlayer != null) {
            Log.d(null, "updateDisplay");
            AmbiencePlayer.Companion companion = AmbiencePlayer.Companion;
            // An ambience id of 0 means nothing is loaded, so image, title and control target stay
            // as they were.
            if (companion.getAmbienceId() != 0) {
                // Skipped until AppState.ready holds TRUE; a null value counts as not ready.
                if (Intrinsics.areEqual(AppState.ready.d(), Boolean.TRUE)) {
                    int ambienceId = companion.getAmbienceId();
                    AmbienceRepository repository = AmbienceRepository.instance;
                    SceneData sceneData = repository.ambiencesById.get(ambienceId);
                    // An id missing from the repository still updates the controls, just not the
                    // image or title.
                    if (sceneData != null) {
                        AmbienceImage.loadImage(floatingPlayer.getImage(), sceneData.iconMobile, sceneData.iconFull, null, 4);
                        floatingPlayer.getText().setText(sceneData.title);
                    }
                    floatingPlayer.controls.setObject(Integer.valueOf(companion.getAmbienceId()));
                }
            }
            Log.d(null, "checkPlayStatus");
            // Play status is rechecked on every update, even when no ambience is loaded.
            floatingPlayer.controls.checkPlayStatus();
        }
    }
}
