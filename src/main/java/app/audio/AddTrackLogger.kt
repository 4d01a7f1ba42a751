/*
 * Callback that logs whether adding a track succeeded.
 */
package app.audio

import android.util.Log

object AddTrackLogger : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        Log.d(null, "Add track: $success")
    }
}
