/*
 * Stores the startup Context in Utils.appContext, with no dependencies, and returns a new Utils
 * object for App Startup.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.core.Utils

class UtilsInitializer : Initializer<Utils> {
    override fun create(context: Context): Utils {
        Utils.appContext = context
        return Utils()
    }
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
