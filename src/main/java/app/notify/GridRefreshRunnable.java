/*
 * Runnable that makes the held TrackList lay itself out and redraw: requestLayout schedules a new
 * measure and layout pass, then invalidate schedules a redraw.
 */
package app.notify;

import com.brirotix.app.ui.main.TrackList;

public final class GridRefreshRunnable implements Runnable {
    public final TrackList trackList;

    public GridRefreshRunnable(TrackList trackList2) {
        this.trackList = trackList2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TrackList this$0 = this.trackList;
        int i = TrackList.defaultMode;
        this$0.requestLayout();
        this$0.invalidate();
    }
}
