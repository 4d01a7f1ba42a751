/*
 * Creates the shared Api from the context and publishes it as Api.instance once the network client
 * initializer has run.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.data.Api

class ApiInitializer : Initializer<Api> {
    override fun create(context: Context): Api {
        Api(context).also { Api.instance = it }
        return Api.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(NetInitializer::class.java)
}
