/*
 * Callback that logs whether removing a track succeeded.
 */
package app.audio

import android.util.Log

object RemoveTrackLogger : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        Log.d(null, "Remove track: $success")
    }
}
