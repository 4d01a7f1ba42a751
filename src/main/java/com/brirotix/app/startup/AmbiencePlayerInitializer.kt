/*
 * Creates two AmbiencePlayer objects, stored as primary and secondary, after the synthesizer is
 * ready. App Startup receives the primary one.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.audio.AmbiencePlayer
import app.audio.GenericPlayer
import app.audio.Synthesizer

class AmbiencePlayerInitializer : Initializer<AmbiencePlayer> {
    override fun create(context: Context): AmbiencePlayer {
        // Set before either player is built; the SynthesizerInitializer dependency means
        // Synthesizer.instance is already assigned here.
        GenericPlayer.synth = Synthesizer.instance
        AmbiencePlayer(context).also { AmbiencePlayer.primary = it }
        AmbiencePlayer(context).also { AmbiencePlayer.secondary = it }
        return AmbiencePlayer.primary!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(SynthesizerInitializer::class.java)
}
