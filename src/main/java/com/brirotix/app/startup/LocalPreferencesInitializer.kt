/*
 * Creates the shared AppPreferences from the context and stores it in AppPreferences.instance; it
 * has no dependencies, so it can run before any other initializer.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.data.AppPreferences

class LocalPreferencesInitializer : Initializer<AppPreferences> {
    override fun create(context: Context): AppPreferences {
        AppPreferences(context).also { AppPreferences.instance = it }
        return AppPreferences.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
