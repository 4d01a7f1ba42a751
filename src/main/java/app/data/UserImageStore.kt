/*
 * Creates a userImages folder under the app's external files directory and trims it each time a
 * store is constructed. When the files total more than 2,000,000 bytes, it deletes them in
 * LastModifiedComparator order until the total is at most 1,000,000 or none remain.
 */
package app.data

import android.content.Context
import android.graphics.drawable.Drawable
import app.net.CronetClient
import java.io.File

// Keeps user images in the external files folder
class UserImageStore(context: Context) {
    val imageDir = File(context.getExternalFilesDir(null), "userImages")
    val downloader = CronetClient.instance!!

    init {
        imageDir.mkdirs()
        // Trim cache size
        imageDir.listFiles()?.let { files ->
            var total: Long = 0
            val list = files
                .map {
                        file ->
                    total += file.length()
                    CachedFile(file.name, file.length(), file.lastModified())
                }
            if (total > 2_000_000) {
                // Over 2MB, trim to 1MB
                list
                    .sortedWith(LastModifiedComparator())
                    .listIterator().also {
                            iter ->
                        while (total > 1_000_000 && iter.hasNext()) {
                            val file = iter.next()
                            File(imageDir, file.name).delete()
                            total -= file.size
                        }
                    }
            }
        }
    }

    companion object {
        /**
         * lateinit: reading this before it is assigned throws.
         */
        lateinit var instance: UserImageStore
        var placeholderDrawable: Drawable? = null
    }
}
