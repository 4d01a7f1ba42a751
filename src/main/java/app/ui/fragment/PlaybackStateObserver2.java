package app.ui.fragment;

import app.audio.AmbiencePlayer;
import app.audio.GenericPlayer;
import app.audio.MasterTrack;
import app.data.Track;
import app.ui.adapter.TrackOptionsAdapter;
import com.brirotix.app.ui.component.PlayPauseButton;
import com.brirotix.app.ui.list.MtOptionsList;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reacts to master track status changes on the options screen by refreshing play buttons, the
 * options list and its controls.
 */
public final class PlaybackStateObserver2 implements h.p.q {
    public final MtOptionsFragment fragment;

    public   PlaybackStateObserver2(MtOptionsFragment mtOptionsFragment) {
        this.fragment = mtOptionsFragment;
    }

    @Override
    public final void a(Object obj) {
        String str = (String) obj;
        MtOptionsFragment mtOptionsFragment = this.fragment;
        for (PlayPauseButton button : mtOptionsFragment.playButtons) {
            button.checkPlayStatus();
        }
        MasterTrack.Companion companion = MasterTrack.Companion;
        Track previousVersion = mtOptionsFragment.editTrack.previousVersion;
        // With no previous version, the status is asked for track id 0.
        String status = companion.getStatus(previousVersion == null ? 0 : previousVersion.trackId);
        boolean playing = Intrinsics.areEqual(status, "Playing");
        AmbiencePlayer.Companion companion2 = AmbiencePlayer.Companion;
        if (playing) {
            // Fade out the running ambience once while the master track plays
            if (Intrinsics.areEqual(companion2.getStatus(), "Playing")) {
                // isBinding makes the stop-and-fade run once; later Playing updates skip it while
                // the flag stays set.
                if (!mtOptionsFragment.isBinding) {
                    GenericPlayer genericPlayer = AmbiencePlayer.primary;
                    if (genericPlayer != null) {
                        genericPlayer.stop();
                    }
                    // The primary player is stopped first, then ambience is faded toward -80.
                    companion2.fade(-1, mtOptionsFragment.originTrack.version, -80.0f, 1.0f);
                    mtOptionsFragment.isBinding = true;
                }
            }
            MtOptionsList mtOptionsList = mtOptionsFragment.list;
            if (mtOptionsList != null) {
                TrackOptionsAdapter trackOptionsAdapter = mtOptionsList.optionsAdapter;
                if (trackOptionsAdapter != null) {
                    trackOptionsAdapter.visible = true;
                    trackOptionsAdapter.active = false;
                    mtOptionsList.refreshItems();
                }
            }
            // Controls are enabled only once the master track reports loaded, even while it
            // already plays.
            if (companion.isLoaded()) {
                MtOptionsList mtOptionsList2 = mtOptionsFragment.list;
                if (mtOptionsList2 != null) {
                    mtOptionsList2.setControlsEnabled(true, true);
                }
            }
        } else if (Intrinsics.areEqual(status, "Buffering")) {
            MtOptionsList mtOptionsList3 = mtOptionsFragment.list;
            if (mtOptionsList3 != null) {
                mtOptionsList3.setControlsEnabled(false, false);
            }
        }
    }
}
