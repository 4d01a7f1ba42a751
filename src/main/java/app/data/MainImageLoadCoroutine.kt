/*
 * Decodes the given file into a Bitmap on the calling thread, then posts it to the callback on the
 * Main dispatcher; the result is null when decoding fails.
 */
package app.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class MainImageLoadCoroutine(
    private val file: File,
    private val manager: AmbienceImageManager,
    private val paths: Array<String>,
    private val callback: (Bitmap?) -> Unit
) {
    fun run() {
        val bitmap = BitmapFactory.decodeFile(file.path)
        if (bitmap == null) Log.d(null, "MainImage, file exists -- Error decoding image ${file.path}")
        CoroutineScope(Dispatchers.Main).launch {
            callback(bitmap)
        }
        // Removal does not wait for the posted callback.
        AmbienceImageManager.removeFiles(manager, paths)
    }
}
