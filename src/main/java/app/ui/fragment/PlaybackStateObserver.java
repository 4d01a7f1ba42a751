/*
 * Updates the ambience screen on each playback change; the observed value itself is never read. It
 * republishes player visibility, refreshes the play/pause button and shows the track list's
 * cursors only while this ambience is Playing. While playing, it sends every track volume that was
 * changed to the player again.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import java.util.Objects;

import com.brirotix.app.ui.component.PlayPauseButton;
import com.brirotix.app.ui.main.TrackList;

import app.core.AppState;
import app.audio.AmbiencePlayer;
import app.data.AmbienceTrack;
import app.data.SceneData;

public final class PlaybackStateObserver implements Observer {
    public final AmbienceFragment owner;

    public final PlayPauseButton playButton;

    @Override
    public final void onChanged(Object obj) {
        AppState.playerVisible.setValue(owner.isTransitionEnabled());
        playButton.updateState();
        // Any other state, including null, counts as not playing and hides the cursors.
        boolean playing = Objects.equals(AmbiencePlayer.Companion.playStateOf(owner.getAmbienceId()), "Playing");
        TrackList trackList = owner.getTrackList();
        if (trackList != null) {
            trackList.setCursorsVisible(playing);
        }
        if (playing) {
            SceneData scene = owner.getAmbience();
            if (scene != null) {
                AmbienceTrack[] tracks = scene.getTracks();
                if (tracks != null) {
                    // Re-apply every volume that differs from the track's default.
                    for (AmbienceTrack track : tracks) {
                        float volume = track.getVolume();
                        // The float comparison is exact, so any difference at all causes the
                        // volume to be sent again.
                        if (volume != track.getOriginalVolume()) {
                            AmbiencePlayer.Companion.setTrackVolume(owner.getAmbienceId(), track.getTrackId(), volume, 0.2F);
                        }
                    }
                }
            }
        }
    }

    public PlaybackStateObserver(AmbienceFragment ambienceFragment, PlayPauseButton playPauseButton) {
        owner = ambienceFragment;
        playButton = playPauseButton;
    }
}
