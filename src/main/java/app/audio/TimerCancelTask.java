/*
 * Shared stateless task that updates MasterTrack's primary player. Once updatePlayers returns
 * false, it cancels MasterTrack.timer and sets it to null. MasterTrack.primary must be set before
 * the task runs, or the null check throws.
 */
package app.audio;

import java.util.Timer;

import app.audio.MasterTrack.Companion.TickTask;

import kotlin.jvm.internal.Intrinsics;

public final class TimerCancelTask implements Runnable {
    public static final TimerCancelTask INSTANCE = new TimerCancelTask();

    @Override
    public final void run() {
        int tick = TickTask.TICK;
        MasterTrack.Companion companion = MasterTrack.Companion;
        GenericPlayer player = MasterTrack.primary;
        Intrinsics.checkNotNull(player);
        if (!player.updatePlayers()) {
            Timer timer = MasterTrack.timer;
            if (timer != null) {
                timer.cancel();
            }
            MasterTrack.timer = null;
        }
    }
}
