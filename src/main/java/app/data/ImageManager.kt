/*
 * Keeps a file cache in front of the network. getImage reuses the file named after the URL's last
 * path segment, or downloads it first, and decode turns the file into a bitmap off the main
 * thread.
 */
package app.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.net.CronetClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Loads pictures by URL into Bitmaps, keeping the downloaded files in the "images" cache folder.
 * The callback runs on Main, and only when a bitmap was decoded.
 */
class ImageManager(context: Context) {
    private val cacheDir = File(context.getExternalFilesDir(null), "images")
    private val downloader = CronetClient.instance!!

    init {
        cacheDir.mkdirs()
    }

    fun getImage(url: String, onReady: (Bitmap) -> Unit) {
        // A URL without a path segment has no file name, so the call returns and onReady never
        // runs.
        val fileName = Uri.parse(url).lastPathSegment ?: return
        val file = File(cacheDir, fileName)
        if (file.exists()) {
            // Each cache hit refreshes the modification time, so it records the file's last use.
            file.setLastModified(System.currentTimeMillis())
            decode(file, onReady)
        } else {
            downloader.download(url, file.path) { success -> if (success) decode(file, onReady) }
        }
    }

    private fun decode(file: File, onReady: (Bitmap) -> Unit) {
        CoroutineScope(Dispatchers.Default).launch {
            val image = BitmapFactory.decodeFile(file.path) ?: return@launch
            CoroutineScope(Dispatchers.Main).launch { onReady(image) }
        }
    }

    companion object {
        /**
         * Must be assigned before the companion getImage runs, or the lateinit access throws.
         */
        lateinit var instance: ImageManager

        fun getImage(url: String, onReady: (Bitmap) -> Unit) = instance.getImage(url, onReady)
    }
}
