/*
 * Keeps a disk cache of images in an "images" folder under the app's external files directory,
 * naming each file by the last path segment of its URL. On construction it trims that folder,
 * deleting the least recently modified files first. getImage serves the first candidate URL that
 * is already cached, or else downloads the first URL through the shared CronetClient. Decoding
 * runs on the Default dispatcher, and onReady is then called on Main. cacheSize is a running
 * counter that getImage and removeFiles adjust.
 */
package app.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.net.CronetClient
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class AmbienceImageManager(context: Context) {
  /**
   * URLs containing "exampleapp" are rebuilt as baseUrl plus their last path segment, so
   * ".../x/a.jpg" becomes baseUrl + "a.jpg"; any other URL is returned unchanged.
   */
  fun resolveUrl(url: String): String {
    val uri = Uri.parse(url)
    val fileName = uri.lastPathSegment
    return if (url.indexOf("exampleapp") != -1) {
      "$baseUrl$fileName"
    } else {
      url
    }
  }

  fun getImage(urls: Array<String>, onReady: (Bitmap?) -> Unit) {
    for (url in urls) {
      val uri = Uri.parse(url)
      val fileName = uri.lastPathSegment ?: continue
      val file = File(cacheDir, fileName)

      if (file.exists()) {
        // Touching the modification time makes this file the newest, so the startup trim deletes
        // it last.
        file.setLastModified(System.currentTimeMillis())
        CoroutineScope(Dispatchers.Default).launch {
          val image = BitmapFactory.decodeFile(file.path)
          CoroutineScope(Dispatchers.Main).launch { onReady(image) }
        }
        // Stops at the first cached candidate; the remaining URLs are not checked.
        return
      }
    }

    // Nothing was cached, so only urls[0] is fetched; the array must not be empty.
    val uri = Uri.parse(urls[0])
    val fileName = uri.lastPathSegment
    val resolvedUrl = resolveUrl(urls[0])
    if (fileName != null) {
      val file = File(cacheDir, fileName)
      cacheSize += file.length()
      val filePath = file.path
      // On failure the download is tried a second time, with AmbienceImageLoadCallback handling
      // that result.
      downloader.download(resolvedUrl, filePath) { success ->
        if (success) {
          CoroutineScope(Dispatchers.Default).launch {
            val image = BitmapFactory.decodeFile(filePath)
            CoroutineScope(Dispatchers.Main).launch { onReady(image) }
          }
        } else {
          // Retry the download once more
          downloader.download(
            resolvedUrl,
            filePath,
            AmbienceImageLoadCallback(
              onReady,
              filePath,
              file
            )
          )
        }
      }
    } else {
      // Reached when urls[0] has no last path segment.
      onReady(null)
    }
  }

  /**
   * Declared before the init block so that cacheDir is already set when the trim runs.
   */
  private val cacheDir = File(context.getExternalFilesDir(null), "images")
  private val baseUrl = context.resources.getString(R.string.ambience_image_url_base)
  /**
   * CronetClient.instance must be set before construction, or this throws.
   */
  private val downloader = CronetClient.instance!!
  var cacheSize: Long = 0

  companion object {
    /**
     * Deletes the cached file named by each URL's last segment and subtracts its size from
     * cacheSize.
     */
    fun removeFiles(instance: AmbienceImageManager, urls: Array<String>) {
      for (url in urls) {
        Uri.parse(url).lastPathSegment?.let {
          val file = File(instance.cacheDir, it)
          if (file.exists()) {
            instance.cacheSize -= file.length()
            file.delete()
          }
        }
      }
    }

    var instance: AmbienceImageManager? = null
  }

  init {
    cacheDir.mkdirs()
    // listFiles returns null if the folder cannot be listed, and then no trim happens.
    val files = cacheDir.listFiles()?.map { CachedFile(it.name, it.length(), it.lastModified()) }
    if (files != null) {
      var totalSize: Long = 0
      for (file in files) {
        totalSize += file.size
      }

      // Trimming starts only above 12,000,000 bytes and deletes the oldest files until the total
      // is at most 8,000,000. For example, 13,000,000 bytes with oldest files of 3,000,000 and
      // 2,500,000 deletes both, leaving 7,500,000.
      if (totalSize > 12_000_000) {
        val sortedFiles = files.sortedWith(LastModifiedComparator())

        val iterator = sortedFiles.listIterator()
        while (totalSize > 8_000_000) {
          if (iterator.hasNext()) {
            val file = iterator.next()
            File(cacheDir, file.name).delete()
            totalSize -= file.size
          } else {
            break
          }
        }
      }
    }
  }
}
