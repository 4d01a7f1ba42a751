/*
 * Periodic step for PlayService. It asks the primary player to update its players. When there is
 * no primary player, or the update returns false, it cancels the service timer and stops the
 * service. The sleep timer is refreshed on every run either way.
 */
package app.audio;

import com.brirotix.app.audio.PlayService;

import kotlin.jvm.internal.Intrinsics;

public final class StopPlaybackTask implements Runnable {
    public final PlayService service;


    public StopPlaybackTask(PlayService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        PlayService service = this.service;
        Intrinsics.checkNotNullParameter(service, "this$0");
        AmbiencePlayer.Companion companion = AmbiencePlayer.Companion;
        GenericPlayer player = companion.getPrimary();
        boolean updateResult = player != null && player.updatePlayers();
        if (!updateResult) {
            service.timer.cancel();
            service.stopSelf();
        }
        PlayService.Companion service2 = PlayService.Companion;
        PlayService.updateSleepTimer();
    }
}
