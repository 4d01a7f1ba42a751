/*
 * Builds the media-style notification shown during playback. The constructor registers the
 * low-importance playback channel once per process and prepares a builder carrying tap and dismiss
 * intents. buildNotification then fills in title, text and one Pause or Resume action from
 * AmbiencePlayer's current player and state. NotificationUpdater edits the same builder, so each
 * rebuild starts by clearing earlier actions.
 */
package app.audio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import app.data.AmbienceRepository
import app.data.UserRepository
import com.brirotix.app.MainActivity
import com.brirotix.app.R
import com.brirotix.app.audio.PlayService

class PlaybackNotification(val context: Context, val mediaSession: MediaSessionCompat) {
    /**
     * Owned here but changed by both buildNotification and NotificationUpdater; settings from the
     * last caller stay on it for the next build.
     */
    var builder: NotificationCompat.Builder

    init {
        // The flag is shared through the companion object, so later instances skip this block;
        // below Android O it is set without creating anything, as channels do not exist there.
        if (!channelCreated) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelName = context.getString(R.string.playback_channel_name)
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel("com.brirotix.app.playback_notification", channelName, importance)
                channel.description = context.getString(R.string.playback_channel_description)
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run { createNotificationChannel(channel) }
            }
            channelCreated = true
        }

        // Tapping the notification opens MainActivity with the notificationOpen extra set.
        val activityIntent = Intent(context, MainActivity::class.java)
        activityIntent.putExtra("notificationOpen", true)
        val pendingActivityIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Dismissing it sends PlayService an intent with notificationDelete; FLAG_UPDATE_CURRENT
        // reuses the pending intent for request code 0 and refreshes its extras.
        val deleteIntent = Intent(context, PlayService::class.java)
        deleteIntent.putExtra("notificationDelete", true)
        val pendingDeleteIntent = PendingIntent.getService(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder = NotificationCompat.Builder(context, "com.brirotix.app.playback_notification")
            .setCategory(Notification.CATEGORY_TRANSPORT)
            .setSmallIcon(R.drawable.brirotix_logo)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingActivityIntent)
            .setDeleteIntent(pendingDeleteIntent)
            .setOnlyAlertOnce(true)
            .setLocalOnly(true)
    }

    fun buildNotification(): Notification {
        val playbackState: String
        val playerId = AmbiencePlayer.getCurrentPlayerId()
        val ambienceTitle: String
        val ambienceCreator: String
        // A positive id is looked up as a scene; otherwise, e.g. id 0, the title reads Creating
        // Ambience… with the current user's name or Anonymous. An id missing from scenesById
        // leaves both title and text blank.
        if (playerId > 0) {
            val ambience = AmbienceRepository.instance!!.scenesById[playerId]
            ambienceTitle = ambience?.title ?: ""
            ambienceCreator = ambience?.author?.name ?: ""
        } else {
            ambienceTitle = "Creating Ambience…"
            ambienceCreator = UserRepository.currentUser?.name ?: "Anonymous"
        }
        playbackState = AmbiencePlayer.getCurrentPlayState()

        // Clears actions left on the shared builder by earlier builds or by NotificationUpdater.
        builder.clearActions()
        builder.setContentTitle(ambienceTitle)

        if (PlayService.sleepDeadline > 0) {
            builder.setContentText("Timer: ${PlayService.timerLabel.value}")
        } else {
            builder.setContentText(ambienceCreator)
        }

        when (playbackState) {
            "Playing" -> {
                val pendingPauseAction = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)
                builder.addAction(R.drawable.ic_pause, "Pause", pendingPauseAction)
                val mediaStyle = MediaStyle().setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0)
                builder.setStyle(mediaStyle)
                builder.setOngoing(true)
                return builder.build()
            }
            "Paused", "Pausing" -> {
                val pendingResumeAction = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
                builder.addAction(R.drawable.ic_play, "Resume", pendingResumeAction)
                val mediaStyle = MediaStyle().setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0)
                builder.setStyle(mediaStyle)
                builder.setOngoing(false)
                return builder.build()
            }
            else -> {
                // Placeholder action keeps index 0 filled for the compact view.
                builder.addAction(0, null, null)
                val mediaStyle = MediaStyle().setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0)
                builder.setStyle(mediaStyle)
                builder.setOngoing(true)
                return builder.build()
            }
        }
    }

    companion object {
        /**
         * Shared by all instances; set true after the first construction.
         */
        var channelCreated = false
    }
}
