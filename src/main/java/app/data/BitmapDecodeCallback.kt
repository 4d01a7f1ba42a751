package app.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * After a finished download, decodes the file and hands the bitmap on; nothing on failure.
 */
class BitmapDecodeCallback(private val callback: (Bitmap) -> Unit, private val path: String) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) BitmapFactory.decodeFile(path)?.let(callback)
    }
}
