/*
 * Opens the app's private SharedPreferences file, named by a string resource, and exposes it
 * through two fields; the companion's getInstance only reads the shared instance field.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import com.brirotix.app.R

class AppPreferences(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences(
        context.getString(R.string.app_preferences),
        Context.MODE_PRIVATE
    )

    companion object {
        @JvmField var instance: AppPreferences? = null

        fun getInstance() = instance
    }

    @JvmField val prefs: SharedPreferences = preferences
}
