package app.ui.fragment;

import androidx.lifecycle.Observer;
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
public final class MtOptionsStateObserver implements Observer {
    public final MtOptionsFragment fragment;

    public   MtOptionsStateObserver(MtOptionsFragment mtOptionsFragment) {
        this.fragment = mtOptionsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        String str = (String) obj;
        MtOptionsFragment mtOptionsFragment = this.fragment;
        for (PlayPauseButton button : mtOptionsFragment.getPlayButtons()) {
            button.updateState();
        }
        MasterTrack.Companion companion = MasterTrack.Companion;
        Track previousVersion = mtOptionsFragment.getEditTrack().getMaster();
        // With no master track, the status is asked for track id 0.
        String status = companion.playStateOf(previousVersion == null ? 0 : previousVersion.getTrackId());
        boolean playing = Intrinsics.areEqual(status, "Playing");
        AmbiencePlayer.Companion companion2 = AmbiencePlayer.Companion;
        if (playing) {
            // Fade out the running ambience once while the master track plays
            if (Intrinsics.areEqual(companion2.getCurrentPlayState(), "Playing")) {
                // isAmbienceDucked makes the duck-and-fade run once; later Playing updates skip it while
                // the flag stays set.
                if (!mtOptionsFragment.isAmbienceDucked()) {
                    GenericPlayer genericPlayer = AmbiencePlayer.Companion.getPrimary();
                    if (genericPlayer != null) {
                        genericPlayer.duck();
                    }
                    // The primary player is ducked first (unducked when the sheet closes), then ambience is faded toward -80.
                    companion2.setTrackVolume(-1, mtOptionsFragment.getOriginTrack().getTrackId(), -80.0f, 1.0f);
                    mtOptionsFragment.setAmbienceDucked(true);
                }
            }
            MtOptionsList mtOptionsList = mtOptionsFragment.getList();
            if (mtOptionsList != null) {
                TrackOptionsAdapter trackOptionsAdapter = mtOptionsList.getOptionsAdapter();
                if (trackOptionsAdapter != null) {
                    trackOptionsAdapter.setVisible(true);
                    trackOptionsAdapter.setActive(false);
                    mtOptionsList.refreshItems();
                }
            }
            // Controls are enabled only while the secondary master track player is idle, even while
            // the track already plays.
            if (companion.isSecondaryIdle()) {
                MtOptionsList mtOptionsList2 = mtOptionsFragment.getList();
                if (mtOptionsList2 != null) {
                    mtOptionsList2.setFlags(true, true);
                }
            }
        } else if (Intrinsics.areEqual(status, "Buffering")) {
            MtOptionsList mtOptionsList3 = mtOptionsFragment.getList();
            if (mtOptionsList3 != null) {
                mtOptionsList3.setFlags(false, false);
            }
        }
    }
}
