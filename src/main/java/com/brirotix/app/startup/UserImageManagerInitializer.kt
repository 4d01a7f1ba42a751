/*
 * Creates the shared UserImageStore after the network client is ready and gives it a placeholder
 * drawable looked up by name.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.startup.Initializer
import app.data.UserImageStore

class UserImageManagerInitializer : Initializer<UserImageStore> {
    override fun create(context: Context): UserImageStore {
        UserImageStore(context).also { UserImageStore.instance = it }
        // getIdentifier returns 0 when no ic_anonymous drawable exists in the package, and
        // ResourcesCompat.getDrawable then throws Resources.NotFoundException.
        UserImageStore.placeholderDrawable = ResourcesCompat.getDrawable(context.resources, context.resources.getIdentifier("ic_anonymous", "drawable", context.packageName), null)
        return UserImageStore.instance!!
    }
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(NetInitializer::class.java)
}
