/*
 * Refreshes the posted playback notification for one scene, using the given bitmap, or none, as
 * its large icon. It edits the builder owned by PlaybackNotification and picks one Pause or Resume
 * action from AmbiencePlayer's current state. It then attaches the media session through
 * MediaStyle and posts under a fixed id, replacing the notification shown before.
 */
package app.audio

import android.graphics.Bitmap
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver
import app.data.SceneData
import com.brirotix.app.R
import com.brirotix.app.audio.PlayService

class NotificationUpdater(private val notification: PlaybackNotification, private val ambience: SceneData) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        val context = notification.context
        val manager = androidx.core.app.NotificationManagerCompat.from(context)
        val playbackState = AmbiencePlayer.getCurrentPlayState()
        val builder = notification.builder
        // The builder is shared and reused, so without clearing, actions from earlier refreshes
        // would pile up and compact index 0 would keep pointing at the oldest one.
        builder.clearActions()
        builder.setContentTitle(ambience.title)
        builder.setLargeIcon(bitmap)
        builder.setColorized(true)

        // A running sleep timer (deadline above 0) shows the timer label in place of the author;
        // with no author or name the text stays blank.
        if (PlayService.sleepDeadline > 0) {
            builder.setContentText("Timer: ${PlayService.timerLabel.value}")
        } else {
            builder.setContentText(ambience.author?.name ?: "")
        }

        when (playbackState) {
            "Playing" -> {
                val pendingPauseAction = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)
                builder.addAction(R.drawable.ic_pause, "Pause", pendingPauseAction)
                val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(notification.mediaSession.sessionToken).setShowActionsInCompactView(0)
                builder.setStyle(mediaStyle)
                builder.setOngoing(true)
                val builtNotification = builder.build()
                manager.notify(150749, builtNotification)
            }
            "Paused", "Pausing" -> {
                val pendingPlayAction = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
                builder.addAction(R.drawable.ic_play, "Resume", pendingPlayAction)
                val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(notification.mediaSession.sessionToken).setShowActionsInCompactView(0)
                builder.setStyle(mediaStyle)
                // Unlike the playing case, this is not ongoing, so the user may swipe it away,
                // which fires the delete intent set up in PlaybackNotification.
                builder.setOngoing(false)
                val builtNotification = builder.build()
                manager.notify(150749, builtNotification)
            }
            else -> {
                // No button here, but an action still fills index 0, the slot named by
                // setShowActionsInCompactView(0).
                builder.addAction(0, null, null)
                val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(notification.mediaSession.sessionToken).setShowActionsInCompactView(0)
                builder.setStyle(mediaStyle)
                builder.setOngoing(true)
                val builtNotification = builder.build()
                manager.notify(150749, builtNotification)
            }
        }
    }
}
