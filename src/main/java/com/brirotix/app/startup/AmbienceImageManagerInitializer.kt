/*
 * Builds the shared AmbienceImageManager after the network client is ready, stores it in the
 * companion instance, and seeds AmbienceState.lastUrl with the base image URL resource.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.data.AmbienceImageManager
import app.data.AmbienceState
import com.brirotix.app.R

class AmbienceImageManagerInitializer : Initializer<AmbienceImageManager> {
    override fun create(context: Context): AmbienceImageManager {
        AmbienceImageManager.instance = AmbienceImageManager(context)
        AmbienceState.lastUrl = context.getString(R.string.ambience_image_url_base)
        // Returns the instance assigned just above, so the !! cannot fail here.
        return AmbienceImageManager.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(NetInitializer::class.java)
}
