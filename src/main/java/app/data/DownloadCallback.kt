/*
 * Handles the end of an image download: on success it adds the file's size to the manager's
 * cacheSize and starts LargeImageLoadCoroutine on the IO dispatcher; on failure the callback gets
 * null at once.
 */
package app.data

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class DownloadCallback(
    private val manager: AmbienceImageManager,
    private val file: File,
    private val callback: (Bitmap?) -> Unit,
    private val ambienceName: String,
    private val paths: Array<String>
):
        (Boolean) -> Unit {
    override fun invoke(downloaded: Boolean) {
        if (downloaded) {
            manager.cacheSize += file.length()
            CoroutineScope(Dispatchers.IO).launch {
                // ambienceName is passed as the loader's decode path, and paths is handed on so
                // the loader can remove those files once decoding is done.
                LargeImageLoadCoroutine(ambienceName, file, manager, paths, callback).run()
            }
        } else {
            callback(null)
        }
    }
}
