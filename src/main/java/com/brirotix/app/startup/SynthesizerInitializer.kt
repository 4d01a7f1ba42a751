/*
 * Builds the shared Synthesizer from the reverb URL resource once the sample cache is ready, then
 * sets the companion's sample URL prefix and file suffix.
 */
package com.brirotix.app.startup

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import app.audio.Synthesizer
import com.brirotix.app.R

class SynthesizerInitializer : Initializer<Synthesizer> {
    override fun create(context: Context): Synthesizer {
        Log.w(null, "SynthesizerInitializer create")
        Synthesizer(context.getString(R.string.reverb_url)).also { Synthesizer.instance = it }
        // These are assigned after the constructor has run; the player initializers depend on this
        // one, so they see the values already set.
        Synthesizer.samplePrefix = context.getString(R.string.sample_url_base)
        Synthesizer.sampleSuffix = context.getString(R.string.sample_extension)
        return Synthesizer.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(SampleCacheInitializer::class.java)
}
