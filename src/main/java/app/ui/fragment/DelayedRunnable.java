package app.ui.fragment;

/**
 * Only forwards to updateAmbienceDisplay; the caller that schedules it decides when it runs.
 */
public final class DelayedRunnable implements Runnable {
    public final AmbienceFragment owner;

    @Override
    public final void run() {
        owner.updateAmbienceDisplay();
    }

    public DelayedRunnable(AmbienceFragment ambienceFragment) {
        owner = ambienceFragment;
    }
}
