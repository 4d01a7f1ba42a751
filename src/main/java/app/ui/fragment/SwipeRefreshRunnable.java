/*
 * Turns on the mood screen's refresh indicator when run. It does nothing if the SwipeRefreshLayout
 * is not available, and never turns the indicator off.
 */
package app.ui.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshRunnable implements Runnable {
    public final MoodFragment owner;

    @Override
    public final void run() {
        SwipeRefreshLayout swipeRefresh = owner.getSwipeRefresh();
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    public SwipeRefreshRunnable(MoodFragment moodFragment) {
        owner = moodFragment;
    }
}
