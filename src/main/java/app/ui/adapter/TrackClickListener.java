package app.ui.adapter;

import android.view.View;

import app.data.AmbienceTrack;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the id and track fixed when the listener is created, so a click reports those exact
 * values.
 */
public final class TrackClickListener implements View.OnClickListener {
    public final TrackAdapter adapter;
    public final int id;
    public final AmbienceTrack track;

    public TrackClickListener(TrackAdapter adapter, int id, AmbienceTrack track) {
        this.adapter = adapter;
        this.id = id;
        this.track = track;
    }

    @Override
    public final void onClick(View view) {
        TrackAdapter adapter = this.adapter;
        int id = this.id;
        AmbienceTrack track = this.track;
        Intrinsics.e(adapter, "this$0");
        Intrinsics.e(track, "$track");
        TrackAdapter.TrackListener listener = adapter.listener;
        // With no listener registered, the click is dropped.
        if (listener != null) {
            listener.onItemClicked(id, track);
        }
    }
}
