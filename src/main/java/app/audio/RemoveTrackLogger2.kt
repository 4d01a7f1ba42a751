package app.audio

import android.util.Log

/**
 * Logs exactly the same message as RemoveTrackLogger, with a null tag.
 */
object RemoveTrackLogger2 : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        Log.d(null, "Remove track: $success")
    }
}
