package app.audio;

import android.content.Context;

import androidx.lifecycle.Observer;

import app.data.AmbienceRepository;
import app.data.SceneData;
import app.data.User;

import com.brirotix.app.audio.PlayService;

import kotlin.jvm.internal.Intrinsics;

/**
 * Rewrites the playback notification text on every change. The observed string itself is never
 * read.
 */
public final class PlayNotificationObserver implements Observer {
    public final PlayService service;

    public PlayNotificationObserver(PlayService service) {
        this.service = service;
    }

    @Override
    public final void onChanged(Object value) {
        PlayService this_ = this.service;
        String it = (String) value;
        PlayService service = PlayService.unusedInstance;
        Intrinsics.e(this_, "this$0");
        PlaybackNotification playbackNotification = this_.playNotification;
        // playNotification must be assigned before this observer fires; otherwise the intrinsic
        // call throws.
        if (playbackNotification == null) {
            Intrinsics.j("playNotification");
            throw null;
        }
        // A positive sleepDeadline shows "Timer: " plus the timer label. Otherwise it shows the
        // author name of the current scene, or an empty string when the scene, author or name is
        // missing.
        if (PlayService.sleepDeadline > 0) {
            h.i.c.j_2 notificationBuilder = playbackNotification.builder;
            notificationBuilder.d(Intrinsics.stringPlus("Timer: ", PlayService.timerLabel.d()));
        } else {
            h.i.c.j_2 notificationBuilder2 = playbackNotification.builder;
            int currentPlayerId = AmbiencePlayer.Companion.getCurrentPlayerId();
            AmbienceRepository ambienceRepository = AmbienceRepository.instance;
            Intrinsics.checkNotNull(ambienceRepository);
            SceneData sceneData = ambienceRepository.scenesById.get(currentPlayerId);
            User user = null;
            if (sceneData != null) {
                user = sceneData.author;
            }
            String str2 = "";
            if (user != null) {
                String name = user.name;
                if (name != null) {
                    str2 = name;
                }
            }
            notificationBuilder2.d(str2);
        }
        Context context = playbackNotification.context;
        // The same id, 150749, is used on every change.
        new h.i.c.o(context).a(150749, playbackNotification.builder.b());
    }
}
