/*
 * Decodes the image at path into a Bitmap and passes it, or null when decoding fails, to the
 * callback on the main thread.
 */
package app.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmbienceImageDecodeTask(private val path: String, private val file: File, private val callback: (Bitmap?) -> Unit) {

    suspend fun run() {
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap == null) {
            Log.d(null, "Download #1 -- Error decoding image ${file.path}")
        }
        // Only the callback moves to Main; the decoding itself runs on whatever dispatcher called
        // run.
        CoroutineScope(Dispatchers.Main).launch {
            callback(bitmap)
        }
    }
}
