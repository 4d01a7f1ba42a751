/*
 * Robolectric tests that drive ambience playback end to end, from a scene's play-pause button
 * through AmbiencePlayer, PlayService, its notification and media session, to the mini-player and
 * the server's play statistics. Each test signs in as alice with SceneRun.start and starts a scene
 * with playScene. It then polls the player's per-scene state through state(), which gives every
 * step up to 20 seconds. PlayService has no public handle on its session, so the session, its
 * callback and its release are reached by reflection on private fields.
 */
package com.brirotix.app

import android.app.NotificationManager
import android.app.PendingIntent
import android.media.session.MediaSession
import android.support.v4.media.session.MediaSessionCompat
import com.brirotix.app.audio.PlayService
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import app.audio.AmbiencePlayer
import app.audio.GenericPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import app.data.SampleCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Playback (issue 10, jobs P1–P5): a scene's play button, the service, its notification and the mini-player. */
private fun playScene(main: MainActivity, id: Int) {
    // Every block of the cache directory is reported as both free and available, so any free-space
    // check on it sees room.
    org.robolectric.shadows.ShadowStatFs.registerStats(SampleCache.instance!!.cacheDir, 1_000_000, 1_000_000, 1_000_000) // free space
    SceneRun.open(main, id).requireView().findViewById<View>(R.id.playPauseButton2).performClick()
}

/**
 * Polls playStateOf until it equals the wanted state; on a timeout the assertion message is the
 * player's current playbackState value.
 */
private fun state(id: Int, state: String) = assertTrue(AmbiencePlayer.playbackState.value, AppRun.waitFor(20_000) { AmbiencePlayer.playStateOf(id) == state })

/**
 * The second member of the call's result is the response JSON; the double bang fails the test if
 * there is no body.
 */
private fun stats(id: Int) = SceneRun.call("GET", "scenes/$id").second!!.getJSONObject("stats")

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @Test
    fun aScenePlaysPausesResumesAndCrossfadesToAnother() {
        val main = SceneRun.start("alice")
        playScene(main, 2)
        state(2, "Playing")
        val player = AmbiencePlayer.primary!!
        val asked = player.eventTime
        assertTrue(AppRun.waitFor(20_000) { player.eventTime > asked }) // step events keep coming
        assertTrue(SampleCache.instance!!.cacheDir.list()!!.isNotEmpty()) // its samples are in the cache
        val button = SceneRun.scene(main)!!.requireView().findViewById<View>(R.id.playPauseButton2)
        // A condition that is never true makes waitFor use up its whole timeout, so this line only
        // lets a second of playback pass; its result is ignored.
        AppRun.waitFor(1_000) { false }
        button.performClick()
        state(2, "Paused")
        val at = player.getPosition()
        AppRun.waitFor(300) { false }
        // While paused, the position read 300 ms earlier must not have moved.
        assertEquals(at, player.getPosition())
        AppRun.waitFor(1_000) { false }
        button.performClick()
        state(2, "Playing")

        SceneRun.scene(main)!!.requireView().findViewById<View>(R.id.closeButton).performClick()
        assertTrue(AppRun.waitFor { SceneRun.scene(main) == null })
        // Scene 2 is still playing when scene 1 starts, so the next checks show scene 1 taking
        // over and scene 2 ending as Stopped.
        playScene(main, 1)
        state(1, "Playing")
        state(2, "Stopped")
        assertEquals(1, AmbiencePlayer.getCurrentPlayerId())
    }
}

/**
 * A media button: the pending intent goes out (receiver, service start), and the system hands its key to the
 * service's media session, as Android's session service does (Robolectric has none).
 */
private fun press(action: PendingIntent) {
    // The wait after sending gives the receiver time to start PlayService before the service is
    // looked up.
    action.send()
    AppRun.waitFor(300) { false }
    val service = AppRun.service(PlayService::class.java)!!
    val session = PlayService::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service) as MediaSessionCompat
    fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
    // The framework session keeps a private mCallback wrapper, whose own mCallback is the
    // MediaSession.Callback, so two reflective reads are needed.
    val callback = field(field(session.mediaSession, "mCallback"), "mCallback") as MediaSession.Callback
    // savedIntent is the intent the pending intent wraps, and the service sees it as the key
    // event.
    callback.onMediaButtonEvent(shadowOf(action).savedIntent)
}

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    @Test
    fun notificationShowsTheSceneAndItsActionsButtonsFocusAndUnplugWork() {
        val main = SceneRun.start("alice")
        playScene(main, 2)
        state(2, "Playing")
        val app = RuntimeEnvironment.getApplication()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun shown() = nm.getNotification(150749)
        // The first action's title follows the state, from Pause while playing to Resume once
        // paused.
        assertTrue(AppRun.waitFor { shown()?.actions?.firstOrNull()?.title == "Pause" })
        assertEquals("Seaside morning", shown().extras.getCharSequence("android.title").toString())
        assertEquals("Bruno Stein", shown().extras.getCharSequence("android.text").toString())
        PlayService.sleepDeadline = System.currentTimeMillis() + 90 * 60_000L // a sleep timer: its label replaces the author
        // A deadline 90 minutes ahead is shown as hours and minutes, so 90 minutes gives 1:30.
        assertTrue(AppRun.waitFor { shown().extras.getCharSequence("android.text").toString() == "Timer: 1:30" })
        PlayService.sleepDeadline = 0

        press(shown().actions[0].actionIntent) // the notification's pause action
        state(2, "Paused")
        assertTrue(AppRun.waitFor { shown()?.actions?.firstOrNull()?.title == "Resume" })
        press(shown().actions[0].actionIntent)
        state(2, "Playing")

        // ShadowAudioManager keeps the last focus request, and that request's listener is the one
        // the service registered.
        val focus = shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        state(2, "Paused")
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        state(2, "Playing")

        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) // headphones unplugged
        state(2, "Paused")
        shown().deleteIntent.send() // swiped away while paused
        // After the notification is dismissed while paused, a synthHandle of -1 means the player
        // has released its synthesizer.
        assertTrue(AppRun.waitFor { AmbiencePlayer.primary!!.synthHandle == -1 })
    }
}

@RunWith(RobolectricTestRunner::class)
class PlaybackMiniPlayerTest {
    @Test
    fun miniPlayerShowsThePlayingSceneAndPlaysAreCounted() {
        val main = SceneRun.start("alice")
        val before = stats(2)
        playScene(main, 2)
        state(2, "Playing")
        // Starting playback must raise the scene's play count on the server by exactly one.
        assertTrue(AppRun.waitFor { stats(2).getInt("playsCount") == before.getInt("playsCount") + 1 })
        SceneRun.scene(main)!!.requireView().findViewById<View>(R.id.closeButton).performClick()
        val title = main.findViewById<TextView>(R.id.playerAmbienceTitle)
        assertTrue(AppRun.waitFor { title.isShown && title.text.toString() == "Seaside morning" })
        // About one and a half seconds of playback before the stop gives the server a play length
        // to add.
        AppRun.waitFor(1_500) { false }
        AmbiencePlayer.stopPlayer()
        assertTrue(AppRun.waitFor { stats(2).getLong("playsLength") > before.getLong("playsLength") })
    }
}

@RunWith(RobolectricTestRunner::class)
class PlaybackSynthFailureTest {
    @Test
    fun aReverbTheSynthesizerCannotReadPromptsABugReportAndTheToast() {
        val main = SceneRun.start("alice")
        val synth = GenericPlayer.synth!!
        assertTrue(AppRun.waitFor { synth.loaded }) // the reverb is in the sample cache
        File(synth.reverbPath!!).delete() // and then gone for the synthesizer
        playScene(main, 2)
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "Cannot initialize synthesizer yet. Please try again in a minute." })
        // The prompt is searched for in the scene's child fragment, by the bug-report text the app
        // itself shows.
        val dialog = ArrayList<View>().also { SceneRun.child(SceneRun.scene(main)!!)!!.requireView().findViewsWithText(it, main.getString(R.string.bug_report_text), View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(dialog.isNotEmpty()) // the bug-report prompt
        assertEquals("Stopped", AmbiencePlayer.playStateOf(2))
    }
}

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceEndTest {
    /** Issue 26: another app takes the audio focus for good, and then the app is swiped away. */
    @Test
    fun focusLostForGoodPausesAndTheEndedServiceLetsGoOfTimerSessionAndFocus() {
        val main = SceneRun.start("alice")
        playScene(main, 2)
        state(2, "Playing")
        val audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java))
        audio.lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        // The result is kept rather than asserted, so that all four checks are reported together
        // on the last line.
        val paused = AppRun.waitFor { AmbiencePlayer.playStateOf(2) == "Paused" }

        val service = AppRun.service(PlayService::class.java)!!
        val session = PlayService::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(service) as MediaSessionCompat
        // Passing null as the removed task calls the same hook the system calls when the app is
        // swiped away.
        service.onTaskRemoved(null)
        assertTrue(AppRun.waitFor { AppRun.service(PlayService::class.java) == null })
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so a
        // failure here shows it was cancelled.
        val timerCancelled = runCatching { service.timer.schedule(object : java.util.TimerTask() { override fun run() {} }, 0) }.isFailure
        // A released session no longer holds its callback, so the field reads as null.
        val sessionReleased = MediaSession::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(session.mediaSession) == null
        assertEquals(listOf(true, true, true, true), listOf(paused, timerCancelled, sessionReleased, audio.lastAbandonedAudioFocusRequest != null))
    }
}
