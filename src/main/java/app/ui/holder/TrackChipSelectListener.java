/*
 * Switches the track being edited in MtOptionsFragment when a chip in a choice group is checked.
 * The checked id is used as a key into the shared TrackCache. If it names a track other than the
 * current master, a new AmbienceTrackState for that track takes over the previous state's values.
 * That state then replaces the fragment's edit state, its list track and its sticky title, and it
 * is saved at once while playback is playing.
 */
package app.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.audio.MasterTrack;
import app.data.AmbienceTrackState;
import app.data.Track;
import app.data.TrackCache;
import app.ui.fragment.MtOptionsFragment;

import com.google.android.material.chip.ChipGroup;
import com.brirotix.app.R;
import com.brirotix.app.ui.list.MtOptionsList;

import kotlin.jvm.internal.Intrinsics;

public final class TrackChipSelectListener implements ChipGroup.OnCheckedChangeListener {
    public final ChoiceGroupHolder owner;

    @Override // com.google.android.material.chip.ChipGroup.OnCheckedChangeListener
    public final void onCheckedChanged(ChipGroup chipGroup, int i) {
        ChoiceGroupHolder this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // A negative id, which the group reports when no chip is checked, is ignored.
        if (i >= 0) {
            View view = this$0.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            MtOptionsFragment mtOptionsFragment = (MtOptionsFragment) FragmentManager.findFragment(view);
            AmbienceTrackState editTrack = mtOptionsFragment.getEditTrack();
            // the shared cache is created on first use
            TrackCache trackCache = TrackCache.instance;
            if (trackCache == null) {
                trackCache = new TrackCache();
                TrackCache.instance = trackCache;
            }
            Track track = trackCache.cache.get(i);
            // Nothing changes when the id has no cached track or names the current master, so
            // re-checking the same track's chip leaves the edit state alone.
            if (track != null && !Intrinsics.areEqual(mtOptionsFragment.getEditTrack().getMaster(), track)) {
                // The suppress flag brackets the whole swap and is released only after the
                // optional save.
                mtOptionsFragment.setSuppressUpdates(true);
                AmbienceTrackState ambienceTrackState = new AmbienceTrackState(track);
                // The new state starts from the chosen track, then takes its values from the
                // previous edit state, so the edited settings carry over to the new track.
                ambienceTrackState.applyValues(editTrack, false);
                Intrinsics.checkNotNullParameter(ambienceTrackState, "<set-?>");
                mtOptionsFragment.setEditTrack(ambienceTrackState);
                MtOptionsList mtOptionsList = mtOptionsFragment.getList();
                // With no list present, only the fragment's state and title are updated.
                if (mtOptionsList != null) {
                    mtOptionsList.setTrack(ambienceTrackState);
                }
                ((TextView) mtOptionsFragment.requireView().findViewById(R.id.stickyTitle)).setText(mtOptionsFragment.getEditTrack().getDescription());
                // Edits are saved only when the master play state equals "Playing"; otherwise they
                // stay in the fragment.
                if (Intrinsics.areEqual(MasterTrack.Companion.getCurrentPlayState(), "Playing")) {
                    mtOptionsFragment.saveEdits();
                }
                mtOptionsFragment.setSuppressUpdates(false);
            }
        }
    }

    public TrackChipSelectListener(ChoiceGroupHolder choiceGroupHolder) {
        this.owner = choiceGroupHolder;
    }
}
