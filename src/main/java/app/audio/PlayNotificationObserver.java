/*
 * Refreshes the playback notification's content text whenever the observed value changes, then
 * posts it again. Rather than the emitted value, it reads shared static state to choose between a
 * sleep-timer line and an author line: sleepDeadline and timerLabel on PlayService, the current
 * player id on AmbiencePlayer, and the ambience and user repositories. The service must assign
 * playNotification before any emission arrives, or the observer throws.
 */
package app.audio;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;

import app.data.AmbienceRepository;
import app.data.SceneData;
import app.data.User;
import app.data.UserRepository;

import com.brirotix.app.audio.PlayService;

import kotlin.jvm.internal.Intrinsics;

public final class PlayNotificationObserver implements Observer {
    public final PlayService service;

    public PlayNotificationObserver(PlayService service) {
        this.service = service;
    }

    @Override
    public final void onChanged(Object value) {
        PlayService this_ = this.service;
        String it = (String) value;
        PlayService.Companion service = PlayService.Companion;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        PlaybackNotification playbackNotification = this_.playNotification;
        // Reaching this point before playNotification is set throws an uninitialized-property
        // exception, and nothing is posted.
        if (playbackNotification == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playNotification");
            throw null;
        }
        // A positive sleepDeadline shows "Timer: " plus the timer label. Otherwise it shows the
        // author name of the current scene, or an empty string when the scene, author or name is
        // missing; while an ambience is being created (id 0 or below), the current user's name or
        // "Anonymous", as buildNotification does.
        if (PlayService.sleepDeadline > 0) {
            NotificationCompat.Builder notificationBuilder = playbackNotification.getBuilder();
            notificationBuilder.setContentText(Intrinsics.stringPlus("Timer: ", PlayService.timerLabel.getValue()));
        } else {
            NotificationCompat.Builder notificationBuilder2 = playbackNotification.getBuilder();
            int currentPlayerId = AmbiencePlayer.Companion.getCurrentPlayerId();
            AmbienceRepository ambienceRepository = AmbienceRepository.instance;
            // AmbienceRepository.instance must already exist when the author line is built; a null
            // instance fails this check with an exception.
            Intrinsics.checkNotNull(ambienceRepository);
            SceneData sceneData = ambienceRepository.getScenesById().get(currentPlayerId);
            User user = currentPlayerId > 0 ? null : UserRepository.currentUser;
            if (sceneData != null && currentPlayerId > 0) {
                user = sceneData.getAuthor();
            }
            String str2 = currentPlayerId > 0 ? "" : "Anonymous";
            if (user != null) {
                String name = user.getName();
                if (name != null) {
                    str2 = name;
                }
            }
            notificationBuilder2.setContentText(str2);
        }
        Context context = playbackNotification.getContext();
        // Posting again under the same id replaces the notification already shown, so each
        // emission updates one entry instead of adding another.
        NotificationManagerCompat.from(context).notify(150749, playbackNotification.getBuilder().build());
    }
}
