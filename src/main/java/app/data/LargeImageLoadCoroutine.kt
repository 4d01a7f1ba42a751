/*
 * Decodes the image at path into a Bitmap on the calling thread, then posts the result to the
 * callback on the Main dispatcher; the result is null when decoding fails.
 */
package app.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class LargeImageLoadCoroutine(
    private val path: String,
    private val file: File,
    private val manager: AmbienceImageManager,
    private val paths: Array<String>,
    private val callback: (Bitmap?) -> Unit
) {
    fun run() {
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap == null) Log.d(null, "Large image, Download #1 -- Error decoding image ${file.path}")
        CoroutineScope(Dispatchers.Main).launch {
            callback(bitmap)
        }
        // This runs right after the launch, so the files may be removed before the callback has
        // run.
        AmbienceImageManager.removeFiles(manager, paths)
    }
}
