package com.brirotix.app

import app.audio.AmbiencePlayer
import app.audio.GenericPlayer
import app.data.SampleCache
import com.brirotix.app.audio.NativeSynthesizer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.net.URL

/** A scene's play, pause, resume and stop through AmbiencePlayer and Synthesizer into the native stand-in. */
@RunWith(RobolectricTestRunner::class)
class SynthTest {
    @Test
    fun sceneTimeAndStateFollowPlayPauseResumeStop() {
        AppRun.server()
        AppRun.startProcess()
        ShadowStatFs.registerStats(SampleCache.instance!!.cacheDir, 1_000_000, 1_000_000, 1_000_000) // free space
        val player = AmbiencePlayer.primary!!

        player.toggle(3) // the scene's play button
        assertTrue(player.playState, tick { player.playState == "Playing" })
        val handle = player.synthHandle
        assertEquals("Playing", NativeSynthesizer.getPlayStatus(handle))
        assertTrue(tick { player.getPosition() >= 300 })
        assertTrue(tick { plays() == 2301 }) // the play event reached the server

        player.pause(3) // the pause button
        assertTrue(player.playState, tick { player.playState == "Paused" })
        val pausedAt = player.getPosition()
        tick(300) { false }
        assertEquals(pausedAt, player.getPosition())

        player.toggle(3) // play again: resumes
        assertTrue(player.playState, tick { player.playState == "Playing" })
        assertTrue(tick { player.getPosition() >= pausedAt + 300 })

        AmbiencePlayer.stopPlayer()
        assertTrue(player.playState, tick { player.synthHandle == -1 })
        assertEquals("Stopped", NativeSynthesizer.getPlayStatus(handle))
        val stopped = GenericPlayer.synth!!.getCurrentTime(handle)
        tick(300) { false }
        assertEquals(stopped, GenericPlayer.synth!!.getCurrentTime(handle), 0.0)
    }

    private fun plays(): Int {
        val api = RuntimeEnvironment.getApplication().getString(R.string.api_url_base)
        return JSONObject(URL(api + "scenes/3").readText()).getJSONObject("stats").getInt("playsCount")
    }
}

@RunWith(RobolectricTestRunner::class)
class SynthRetryTest {
    /** Issue 26: the server forgets a session; its step fetch fails twice while the scene is played again. */
    @Test
    fun aFailedRetryOfAnEndedSessionLeavesTheNextSessionPlaying() {
        AppRun.server()
        AppRun.startProcess()
        ShadowStatFs.registerStats(SampleCache.instance!!.cacheDir, 1_000_000, 1_000_000, 1_000_000) // free space
        val player = AmbiencePlayer.primary!!
        player.toggle(3)
        assertTrue(player.playState, tick { player.playState == "Playing" })
        AppRun.server() // the sessions are gone: the next step fetch fails, and so does its retry
        fun failed() = org.robolectric.shadows.ShadowLog.getLogs().count { it.msg.startsWith("Download failed for") && "step?session" in it.msg }
        assertTrue(tick(still = true) { failed() == 2 })
        tick(500, still = true) { false } // the player's second try is waiting
        AmbiencePlayer.stopPlayer()
        assertTrue(tick(still = true) { player.synthHandle == -1 })
        player.toggle(3) // played again: a new session
        assertTrue(player.playState, tick(still = true) { player.playState == "Playing" })
        org.junit.Assert.assertFalse(tick(12_000) { player.playState != "Playing" }) // the second try fails and leaves it playing
    }
}

/** Waits while PlayService's timer would run updatePlayers (every 250 ms), until [done]; while [still], the main looper's clock stands. */
private fun tick(ms: Long = 15_000, still: Boolean = false, done: () -> Boolean): Boolean {
    var last = 0L
    return AppRun.waitFor(ms, still) {
        if (System.currentTimeMillis() - last >= 250) AmbiencePlayer.primary!!.updatePlayers().also { last = System.currentTimeMillis() }
        done()
    }
}
