/*
 * Serves as the completion callback for a load. On success it decodes the image at path on the
 * Default dispatcher and hands the Bitmap, or null if decoding fails, to the callback on the main
 * thread.
 */
package app.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmbienceImageLoadCallback(
    private val callback: (Bitmap?) -> Unit,
    private val path: String,
    private val file: File
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            CoroutineScope(Dispatchers.Default).launch {
                // 2. decode image and callback
                val bitmap = BitmapFactory.decodeFile(path)
                if (bitmap == null) {
                    Log.d(null, "Download #2 -- Error decoding image ${file.path}")
                }
                CoroutineScope(Dispatchers.Main).launch {
                    callback(bitmap)
                }
            }
        } else {
            // A failed load reports null at once, on the caller's thread, with no switch to Main.
            callback(null)
        }
    }
}
