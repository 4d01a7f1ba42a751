package app.notify;

import com.brirotix.app.ui.main.TrackList;

/**
 * Makes the track list lay out and redraw. requestLayout is called before invalidate.
 */
public final class GridRefreshRunnable implements Runnable {
    public final TrackList trackList;

    public GridRefreshRunnable(TrackList trackList) {
        this.trackList = trackList;
    }

    @Override
    public final void run() {
        this.trackList.requestLayout();
        this.trackList.invalidate();
    }
}
