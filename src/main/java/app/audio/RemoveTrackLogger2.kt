package app.audio

import android.util.Log

/**
 * Logs exactly the same message as RemoveTrackLogger, with a null tag.
 */
object RemoveTrackLogger2 : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        Log.d(null, "Remove track: $p1")
    }
}
