/*
 * Click listener bound to one track row. It keeps the row's id and track and forwards both to the
 * adapter's listener on each click.
 */
package app.ui.adapter;

import android.view.View;

import app.data.AmbienceTrack;

import kotlin.jvm.internal.Intrinsics;

public final class TrackClickListener implements View.OnClickListener {
    public final TrackListAdapter adapter;
    public final int id;
    public final AmbienceTrack track;

    public TrackClickListener(TrackListAdapter adapter, int id, AmbienceTrack track) {
        this.adapter = adapter;
        this.id = id;
        this.track = track;
    }

    @Override
    public final void onClick(View view) {
        TrackListAdapter adapter = this.adapter;
        int id = this.id;
        AmbienceTrack track = this.track;
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(track, "$track");
        // The listener is fetched at click time, so a listener set on the adapter after binding
        // still gets the click. With none set, the click is dropped.
        TrackListAdapter.TrackListener listener = adapter.getListener();
        if (listener != null) {
            listener.onItemClicked(id, track);
        }
    }
}
