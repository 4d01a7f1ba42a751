/*
 * Creates the shared AmbienceRepository and stores it in the companion instance, but only after
 * the Api, AmbienceImageManager and UserImageStore initializers have run.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.data.AmbienceRepository

class AmbienceRepositoryInitializer : Initializer<AmbienceRepository> {
    override fun create(context: Context): AmbienceRepository {
        AmbienceRepository().also { AmbienceRepository.instance = it }
        return AmbienceRepository.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(ApiInitializer::class.java, AmbienceImageManagerInitializer::class.java, UserImageManagerInitializer::class.java)
}
