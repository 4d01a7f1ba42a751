/*
 * Creates primary and secondary MasterTrack players after the synthesizer exists, and hands App
 * Startup the primary one.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.audio.GenericPlayer
import app.audio.MasterTrack
import app.audio.Synthesizer

class TrackPlayerInitializer : Initializer<MasterTrack> {
    override fun create(context: Context): MasterTrack {
        // AmbiencePlayerInitializer makes the same assignment, so whichever runs second rewrites
        // the same value.
        GenericPlayer.synth = Synthesizer.instance
        MasterTrack(context).also { MasterTrack.primary = it }
        MasterTrack(context).also { MasterTrack.secondary = it }
        return MasterTrack.primary!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(SynthesizerInitializer::class.java)
}
