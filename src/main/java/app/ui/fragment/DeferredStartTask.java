/*
 * Runnable whose only work is calling updateAmbienceDisplay on the ambience fragment it holds, so
 * that refresh can be scheduled like any task.
 */
package app.ui.fragment;

public final class DeferredStartTask implements Runnable {
    public final AmbienceFragment fragment;

    public   DeferredStartTask(AmbienceFragment ambienceFragment) {
        this.fragment = ambienceFragment;
    }

    @Override
    public final void run() {
        AmbienceFragment ambienceFragment = this.fragment;
        ambienceFragment.updateAmbienceDisplay();
    }
}
