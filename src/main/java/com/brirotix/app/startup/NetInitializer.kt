/*
 * Creates the shared CronetClient and stores it in CronetClient.instance. With no dependencies of
 * its own, it is the base that the API, image and sample-cache initializers wait on.
 */
package com.brirotix.app.startup

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import app.net.CronetClient

class NetInitializer : Initializer<CronetClient> {
    override fun create(context: Context): CronetClient {
        Log.w(null, "CronetDownloaderInitializer create")
        CronetClient(context).also { CronetClient.instance = it }
        return CronetClient.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
