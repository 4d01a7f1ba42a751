package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.data.SampleCache

class SampleCacheInitializer : Initializer<SampleCache> {
    override fun create(context: Context): SampleCache {
        SampleCache(context).also { SampleCache.instance = it }
        return SampleCache.instance!!
    }
    /**
     * Needs the network client and the preferences; SynthesizerInitializer in turn waits on this
     * cache.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(NetInitializer::class.java, LocalPreferencesInitializer::class.java)
}
