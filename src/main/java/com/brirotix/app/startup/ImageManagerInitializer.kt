/*
 * Creates the shared ImageManager, publishes it as ImageManager.instance after NetInitializer
 * runs, and returns that same stored object.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.data.ImageManager

class ImageManagerInitializer : Initializer<ImageManager> {
    override fun create(context: Context): ImageManager {
        ImageManager(context).also { ImageManager.instance = it }
        return ImageManager.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(NetInitializer::class.java)
}
