package app.ui.fragment;

/**
 * Only forwards to refreshTracks; the caller that schedules it decides when it runs.
 */
public final class DelayedRunnable implements Runnable {
    public final AmbienceFragment owner;

    @Override
    public final void run() {
        owner.refreshTracks();
    }

    public DelayedRunnable(AmbienceFragment ambienceFragment) {
        owner = ambienceFragment;
    }
}
