/*
 * Handles a delivered array of tracks for the create screen. Only the first delivered track is
 * used: it goes into the edited scene at slot offset + trackCount, and a running player session is
 * asked to add it. The track list is then refreshed and the edited scene is saved to preferences
 * as JSON. Afterwards, even when the array is empty, the player view is shown only if the edited
 * scene has a track array with no DEFAULT placeholder left.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import android.content.SharedPreferences;

import java.util.Objects;

import com.brirotix.app.ui.fragment.CreateFragment;
import com.brirotix.app.ui.main.TrackList;

import app.audio.AddTrackCallback;
import app.audio.AddTrackLogger;
import app.audio.AmbiencePlayer;
import app.audio.GenericPlayer;
import app.data.AmbienceTrack;
import app.data.AmbienceTrackState;
import app.data.AppPreferences;
import app.data.Scene;
import app.data.SceneData;
import app.data.Track;

public final class AddTracksObserver implements Observer {
    public final CreateFragment fragment;

    /**
     * Base of the slot index; the slot written is offset + trackCount.
     */
    public final int offset;

    public final int trackCount;

    @Override
    public final void onChanged(Object obj) {
        Track[] tracks = (Track[]) obj;
        boolean complete = false;
        kotlin.Unit scanned = null;
        if (tracks.length != 0) {
            Scene scene = fragment.getEditedAmbience();
            if (scene != null) {
                // Example: offset 2 and trackCount 1 write slot 3; an index outside the scene's
                // track array throws ArrayIndexOutOfBoundsException.
                int index = offset + trackCount;
                Track masterTrack = tracks[0];
                // Called before the track array is checked, so it happens even when the scene has
                // no array to write into.
                scene.setEnded(true);
                AmbienceTrack[] sceneTracks = scene.getTracks();
                AmbienceTrack added;
                // A scene with no track array gets nothing written, and then no player request is
                // sent either.
                if (sceneTracks == null) {
                    added = null;
                } else {
                    added = new AmbienceTrackState(masterTrack);
                    sceneTracks[index] = added;
                }
                if (added != null) {
                    // masterId comes from the delivered track and trackId from the
                    // AmbienceTrackState built from it; both go into the request query.
                    int masterId = tracks[0].getTrackId();
                    int trackId = added.getTrackId();
                    GenericPlayer engine = AmbiencePlayer.Companion.getPrimary();
                    // Only a session that has started and is neither "Stopped" nor "Stopping"
                    // receives the addTrack request; otherwise the track is only stored in the
                    // scene.
                    GenericPlayer player = engine.findInstance(-999);
                    // When findInstance returns null, the track stays only in the scene.
                    if (player != null) {
                        AddTrackLogger logger = AddTrackLogger.INSTANCE;
                        if (player.getStarted() && !Objects.equals(player.getPlayState(), "Stopped") && !Objects.equals(player.getPlayState(), "Stopping")) {
                            // The URL is the player's base URL plus the addTrack path with trackId
                            // and masterId appended; AddTrackCallback is handed to readUrl along
                            // with the player, trackId and logger.
                            player.readUrl(new StringBuilder().append(player.getBaseUrl()).append("addTrack?session=#&trackId=")
                                    .append(trackId).append("&masterId=").append(masterId).append("&time=#").toString(),
                                    new AddTrackCallback(player, trackId, logger));
                        }
                    }
                }
            }
            // Runs whenever tracks were delivered, even if there was no scene to add them to.
            TrackList trackList = fragment.getTrackList();
            if (trackList != null) {
                trackList.notifyTracksChanged();
            }
            Scene editedScene = fragment.getEditedAmbience();
            if (editedScene != null) {
                // The scene is read again and serialised with toJson; commit writes synchronously
                // before the visibility check below.
                String json = editedScene.toJson().toString();
                SharedPreferences.Editor editor = AppPreferences.instance.prefs.edit();
                editor.putString("editedAmbience", json);
                editor.commit();
            }
        }
        // The scene is complete only when no slot still holds the DEFAULT placeholder that
        // CreateFragment put in the new slots.
        SceneData current = fragment.getEditedAmbience();
        if (current != null) {
            AmbienceTrack[] sceneTracks = current.getTracks();
            if (sceneTracks != null) {
                for (AmbienceTrack track : sceneTracks) {
                    if (Objects.equals(track, AmbienceTrack.Companion.getDEFAULT())) {
                        // complete is still false here, so the first placeholder found hides the
                        // player and ends the method.
                        fragment.setPlayerVisible(complete);
                        return;
                    }
                }
                scanned = kotlin.Unit.INSTANCE;
            }
            if (scanned != null) {
                complete = true;
            }
        }
        // Without a scene or a track array, complete stays false and the player is hidden.
        fragment.setPlayerVisible(complete);
    }

    public AddTracksObserver(CreateFragment createFragment, int offset, int trackCount) {
        fragment = createFragment;
        this.offset = offset;
        this.trackCount = trackCount;
    }
}
