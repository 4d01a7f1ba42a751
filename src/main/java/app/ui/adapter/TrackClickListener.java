package app.ui.adapter;

import android.view.View;

import app.data.AmbienceTrack;

/**
 * Holds the position and track fixed when the listener is created, so a click reports those exact
 * values.
 */
public final class TrackClickListener implements View.OnClickListener {
    public final TrackListAdapter adapter;
    public final int position;
    public final AmbienceTrack track;

    public TrackClickListener(TrackListAdapter adapter, int position, AmbienceTrack track) {
        this.adapter = adapter;
        this.position = position;
        this.track = track;
    }

    @Override
    public final void onClick(View view) {
        TrackListAdapter.TrackListener listener = this.adapter.getListener();
        // With no listener registered, the click is dropped.
        if (listener != null) {
            listener.onItemClicked(this.position, this.track);
        }
    }
}
