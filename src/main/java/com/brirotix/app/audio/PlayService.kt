/*
 * Runs playback as a foreground Android service that ties the static AmbiencePlayer and
 * MasterTrack players to the system media session, audio focus and the noisy-output broadcast.
 * onCreate builds the session and takes audio focus. Each onStartCommand routes media-button
 * intents, registers the noisy receiver once, starts a 250 ms PlayTimerTask once and promotes the
 * service to foreground with its notification. Media-button callbacks change the player state and
 * then call updatePlaybackState, which republishes session actions, state and metadata and leaves
 * foreground on pause or stop. The sleep timer lives in companion state, so sleepDeadline and
 * timerLabel outlive any one service instance.
 */
package com.brirotix.app.audio

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.KeyEvent

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.MutableLiveData
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.session.MediaButtonReceiver

import app.audio.AmbiencePlayer
import app.audio.MasterTrack
import app.audio.NotificationUpdater
import app.audio.PlaybackNotification
import app.audio.PlayTimerTask
import app.audio.PlayNotificationObserver
import app.audio.Synthesizer
import app.data.UserRepository
import app.data.AmbienceImageManager
import app.data.AmbienceRepository

import java.util.Timer

import kotlin.math.roundToInt

class PlayService : LifecycleService(), AudioManager.OnAudioFocusChangeListener {

    /**
     * Drives the periodic PlayTimerTask. A Timer cancelled in onDestroy accepts no new tasks, so
     * it is scheduled at most once per instance, guarded by timerScheduled.
     */
    @JvmField val timer = Timer()
    val handler = Handler(Looper.getMainLooper())
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var playbackStateBuilder: PlaybackStateCompat.Builder
    lateinit var playNotification: PlaybackNotification

    /**
     * Each update rebuilds this from playbackStateBuilder, and the builder keeps earlier settings
     * between updates.
     */
    private lateinit var playbackState: PlaybackStateCompat
    private lateinit var audioFocusRequest: AudioFocusRequestCompat
    /**
     * Created and registered on the first onStartCommand and unregistered in onDestroy; null means
     * it was never registered.
     */
    private var noisyReceiver: BroadcastReceiver? = null

    companion object {

        /**
         * Wall-clock deadline in milliseconds, compared against System.currentTimeMillis; 0 means
         * no sleep timer is set.
         */
        @JvmField var sleepDeadline : Long = 0L
        /**
         * Remaining sleep time as hours:minutes, empty when no timer runs; the service's
         * notification observes it.
         */
        @JvmField var timerLabel = MutableLiveData("")

        // Stops playback once the sleep timer has run out, otherwise publishes the remaining time
        @JvmStatic fun updateSleepTimer() {
            if (sleepDeadline != 0L) {
                val now = System.currentTimeMillis()
                if (now >= sleepDeadline) {
                    // Clearing the deadline first keeps a later call from stopping the player
                    // again.
                    sleepDeadline = 0
                    AmbiencePlayer.stopPlayer()
                    timerLabel.value = ""
                    return
                }

                // Example: 125.3 minutes left rounds to 125, so 125 / 60 = 2 and 125 % 60 = 5 give
                // 2:05; 0.4 minutes gives < 0:01, and 59.6 rounds to 60, giving 1:00.
                val remainderMinutes: Float = (sleepDeadline - System.currentTimeMillis()) / 60_000f
                val label: String = if (remainderMinutes < 1) {
                    "< 0:01"
                } else {
                    val minutes: Int = remainderMinutes.roundToInt()
                    if (minutes in 1..9) {
                        "0:0$minutes"
                    } else if (minutes in 10..59) {
                        "0:$minutes"
                    } else {
                        val restMinutes = minutes % 60
                        if (restMinutes < 10) {
                            "${minutes / 60}:0$restMinutes"
                        } else {
                            "${minutes / 60}:$restMinutes"
                        }
                    }
                }
                // Only a changed label is set, so observers are not redrawn on every tick;
                // LiveData setValue must run on the main thread.
                if (label != timerLabel.value) {
                    timerLabel.value = label
                }
            }

        }
    }

    /**
     * Guards against scheduling the tick twice and repeating startForeground; foregroundStarted is
     * cleared on pause or stop so the next start command promotes the service again.
     */
    private var timerScheduled = false
    private var foregroundStarted = false

    /**
     * Binding is not offered; super.onBind is still called because LifecycleService dispatches
     * lifecycle events from it.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Media buttons arrive through MediaButtonReceiver, whose intents onStartCommand hands
        // back to this session via handleIntent.
        mediaSession =
            MediaSessionCompat(this, "Soundscape session", ComponentName(this, MediaButtonReceiver::class.java), null)
        playbackStateBuilder = PlaybackStateCompat.Builder()
        playNotification = PlaybackNotification(this, mediaSession)

        mediaSession.setCallback(object : MediaSessionCompat.Callback() {
            override fun onMediaButtonEvent(mediaButtonIntent: Intent): Boolean {
                Log.d(null, "onMediaButtonEvent")

                // Intents without a key event return false and fall back to the session's default
                // handling.
                val event: KeyEvent = mediaButtonIntent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                    ?: return false
                when (event.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        AmbiencePlayer.primary?.toggle(-999)
                    }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        // An id of -1 is the case updatePlaybackState shows as creating an
                        // ambience; there the player is stopped instead of paused.
                        if (AmbiencePlayer.getCurrentPlayerId() == -1) {
                            AmbiencePlayer.stopPlayer()
                        } else {
                            AmbiencePlayer.primary?.pause(-999)
                        }
                    }
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                        // A playing primary with trackId -1 is stopped rather than paused, and the
                        // Paused, Created and Stopped states all go through toggle; any other
                        // state does nothing but still refreshes the session.
                        AmbiencePlayer.primary?.apply {
                            when (playState) {
                                "Playing" -> {
                                    if (AmbiencePlayer.primary!!.trackId == -1) {
                                        stopTrack(-1000)
                                    } else {
                                        pause(-999)
                                    }

                                }
                                "Paused" -> {
                                    toggle(-999)
                                }
                                "Created" -> {
                                    toggle(-999)
                                }
                                "Stopped" -> {
                                    toggle(-999)
                                }
                            }
                        }
                    }
                    KeyEvent.KEYCODE_MEDIA_STOP -> {
                        AmbiencePlayer.stopPlayer()
                    }
                    else -> return false
                }

                // Every handled key republishes the session state so system media controls match
                // the player.
                updatePlaybackState()
                return true
            }
        }, null)
        // Until a player reports its state, the session starts stopped and offers only play.
        playbackStateBuilder
            .apply {
                setActions(PlaybackStateCompat.ACTION_PLAY)
                setState(PlaybackStateCompat.STATE_STOPPED, 0, 1f, SystemClock.elapsedRealtime())
            }
        playbackState = playbackStateBuilder.build()
        mediaSession.setPlaybackState(playbackState)

        // Bound to this service's lifecycle, so the notification follows the sleep timer label
        // only while the service exists.
        timerLabel.observe(this, PlayNotificationObserver(this))

        val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioAttributes = AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .build()
        // Music attributes with AUDIOFOCUS_GAIN ask for long-term focus, with this service as
        // listener.
        audioFocusRequest = AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes)
            .setOnAudioFocusChangeListener(this, Handler(Looper.getMainLooper()))
            .build()
        // Focus is requested once, at creation, and abandoned in onDestroy. Later changes arrive in
        // onAudioFocusChange on the main looper.
        AudioManagerCompat.requestAudioFocus(
            audioManager,
            audioFocusRequest
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag and stopping both players ends playback before the service's own
        // resources are released.
        foregroundStarted = false
        MasterTrack.stopPlayer()
        AmbiencePlayer.stopPlayer()
        noisyReceiver?.apply {
            unregisterReceiver(this)
        }
        // The tick timer, the media session and the audio focus end with the service.
        timer.cancel()
        mediaSession.release()
        AudioManagerCompat.abandonAudioFocusRequest(getSystemService(Context.AUDIO_SERVICE) as AudioManager, audioFocusRequest)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Passes media-button intents to the session callback; handleIntent ignores other intents
        // and a null one, as on a sticky restart.
        MediaButtonReceiver.handleIntent(mediaSession, intent)

        if (noisyReceiver == null) {
            noisyReceiver = BecomingNoisyReceiver()
            registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        }

        // Extras containing notificationDelete stop playback and return START_NOT_STICKY, so the
        // system does not recreate the service for this command.
        val notificationDeleteIntent : Bundle? = intent?.extras
        if (notificationDeleteIntent?.containsKey("notificationDelete") == true) {
            AmbiencePlayer.stopPlayer()
            return START_NOT_STICKY
        }else{
            if(!timerScheduled){
                timerScheduled = true
                // First tick runs at once and then every 250 ms, on the Timer's own thread rather
                // than the main looper.
                timer.schedule(PlayTimerTask(this), 0, 250)
            }

            if(!foregroundStarted){
                foregroundStarted = true
                // From Android Q the media-playback foreground type is passed explicitly; id
                // 150749 matches the notify call below, so that call replaces this notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(150749, playNotification.buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                } else {
                    startForeground(150749, playNotification.buildNotification())
                }
            }
            updatePlaybackState()
            // Positive ids are looked up as scenes, and their icons are loaded for
            // NotificationUpdater; an id of -1 reposts the notification directly without an image.
            if (AmbiencePlayer.getCurrentPlayerId() > 0) {
                val ambience = AmbienceRepository.instance!!.scenesById[AmbiencePlayer.getCurrentPlayerId()]
                if (ambience != null) {
                    val urls = arrayOf(ambience.iconMobile!!, ambience.iconFull!!)
                    AmbienceImageManager.instance!!.getImage(urls, NotificationUpdater(playNotification, ambience))
                }
            } else if (AmbiencePlayer.getCurrentPlayerId() == -1) {
                NotificationManagerCompat.from(playNotification.context).notify(150749, playNotification.buildNotification())
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(null, "onTaskRemoved")
        // Removing the app's task stops the service, whose onDestroy then stops both players.
        stopSelf()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // A transient or permanent loss pauses both players. Focus regain resumes them.
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Pause playback
                MasterTrack.primary!!.pause(-999)
                AmbiencePlayer.primary?.pause(-999)
            }
            AudioManager.AUDIOFOCUS_GAIN,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> {
                // Resume playback
                val synthesizer = MasterTrack.primary!!
                // Volume is restored and ducking undone before resume, so audio lowered by an
                // earlier CAN_DUCK loss returns at full level.
                synthesizer.findInstance(-999)?.restoreVolume()
                synthesizer.unduck()
                MasterTrack.primary?.resume()
                AmbiencePlayer.primary?.apply {
                    findInstance(-999)?.restoreVolume()
                    unduck()
                }
                AmbiencePlayer.primary?.resume()
            }
            // A loss that permits ducking lowers both players instead of pausing them.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                MasterTrack.primary?.duck()
                AmbiencePlayer.primary?.duck()
            }
        }
    }

    /**
     * Maps the ambience player's play state to the session's allowed actions and state.
     */
    private fun updatePlaybackState() {
        // Example: after a pause the state is Paused, so the session offers play, play/pause and
        // stop, and the service leaves foreground but keeps its notification; Stopped also removes
        // the notification.
        when (AmbiencePlayer.getCurrentPlayState()) {
            "Playing" -> {
                playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    .or(PlaybackStateCompat.ACTION_PAUSE)
                    .or(PlaybackStateCompat.ACTION_STOP))
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f, SystemClock.elapsedRealtime())
                // Id -1 gets a placeholder title with the current user's name as artist; other ids
                // take title, author and full icon from the scene, or fixed unknown values when
                // the scene is missing.
                if (AmbiencePlayer.getCurrentPlayerId() == -1) {
                    val ambienceNotice: MediaMetadataCompat = MediaMetadataCompat.Builder()
                        .apply {
                            putString(
                                MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                                "https://storage.googleapis.com/soundscape-prod/logo.svg"
                            )
                            putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Creating ambience...")
                            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, UserRepository.currentUser?.name ?:"")
                        }
                        .build()
                    mediaSession.setMetadata(ambienceNotice)
                } else {
                    val ambience = AmbienceRepository.instance!!.scenesById[AmbiencePlayer.getCurrentPlayerId()]
                    ambience?.apply {
                        val metadata: MediaMetadataCompat = MediaMetadataCompat.Builder()
                            .apply {
                                putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, iconFull)
                                putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, author?.name ?:"")
                            }
                            .build()
                        mediaSession.setMetadata(metadata)
                    } ?: run {
                        val metadata: MediaMetadataCompat = MediaMetadataCompat.Builder()
                            .apply {
                                putString(
                                    MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                                    "https://storage.googleapis.com/soundscape-prod/logo.svg"
                                )
                                putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Unknown ambience")
                                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Unknown author")
                            }
                            .build()
                        mediaSession.setMetadata(metadata)
                    }
                }
            }
            "Paused" -> {
                playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    .or(PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY))

                playbackStateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1f, SystemClock.elapsedRealtime())

                // Passing false keeps the notification so playback can be resumed from it;
                // clearing the flag lets the next onStartCommand call startForeground again.
                stopForeground(false)
                foregroundStarted = false
            }
            "Stopped" -> {
                playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    .or(PlaybackStateCompat.ACTION_PLAY))
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_STOPPED, 0, 1f, SystemClock.elapsedRealtime())

                // Passing true removes the notification together with foreground status.
                stopForeground(true)
                foregroundStarted = false
            }
            else -> {
                // Any other state offers no actions and is reported as buffering.
                playbackStateBuilder.setActions(0L)
                playbackStateBuilder.setState(PlaybackStateCompat.STATE_BUFFERING, 0, 1f, SystemClock.elapsedRealtime())
            }
        }

        playbackState = playbackStateBuilder.build()
        mediaSession.setPlaybackState(playbackState)
    }

    /**
     * Handles the system broadcast sent when audio output is about to become noisy, such as
     * headphones being unplugged, and pauses the native engine directly through fastPause, but
     * only when a Synthesizer instance exists.
     */
    class BecomingNoisyReceiver: BroadcastReceiver(){
        override fun onReceive(ctx: Context?, intent: Intent?) {
            if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY && Synthesizer.instance != null) {
                NativeSynthesizer.fastPause()
            }
        }

    }

}
