package app.data

import android.content.Context
import android.net.Uri
import android.os.StatFs
import android.util.Log
import app.core.BugReport
import app.net.CronetClient
import com.brirotix.app.audio.NativeSynthesizer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * Caches samples from remote storage locally as files and provides the local path of a sample.
 */
class SampleCache(context: Context) {
    companion object {
        @JvmField
        var instance: SampleCache? = null
    }

    val cacheDir: File = File(context.getExternalFilesDir(null), "samples")

    /** Cache entries keyed by sample file name */
    val entries = LinkedHashMap<String, SampleInfo>()
    private var nextId = 0


    init {
        cacheDir.mkdirs()
        val prefs = AppPreferences.instance!!.preferences
        val expectedCacheVersion = 2
        // The default 0 means a first run also takes the clearing path and records version 2.
        val sampleCacheVersion = prefs.getInt("sampleCacheVersion", 0)
        if (sampleCacheVersion != expectedCacheVersion) {
            Log.d(null, "New storage version detected, clearing sample data")
            val editor = AppPreferences.instance!!.preferences.edit()
            editor.putInt("sampleCacheVersion", expectedCacheVersion)
            // commit writes synchronously, so the new version is stored before the files are
            // deleted.
            editor.commit()
            cacheDir.listFiles()?.forEach { file -> file.delete() }
        } else {
            // Read sample files in cache folder
            val files = cacheDir.listFiles(UnfinishedFileFilter.INSTANCE)
            if (files != null) {
                files.forEach { file ->
                    // If the .done file doesn't exist, delete it and skip
                    val completeMarker = File(file.absolutePath + ".done")
                    // A sample without its ".done" marker is treated as a partial download.
                    if (!completeMarker.exists()) {
                        file.delete()
                        return@forEach
                    }
                    val id = nextId + 1
                    nextId = id
                    val info = SampleInfo(file.name, id)
                    // Use the lastModified time from the OS rather than our tracked time
                    info.markAsComplete(file, null, true)
                    entries[info.name] = info
                }
                var totalCacheSize: Long = 0
                entries.values.forEach { fileInfo ->
                    totalCacheSize += fileInfo.size
                }
                Log.d(null, "Total cache size on disk: $totalCacheSize")

                val stat = StatFs(cacheDir.absolutePath)
                // Free bytes are blocks times block size, e.g. 1000 × 4096 = 4,096,000. The value
                // and the total size are only logged.
                val diskSpaceBytes = stat.availableBlocksLong * stat.blockSizeLong
                Log.d(null, "available space: $diskSpaceBytes")
            }
        }
    }


    /**
     * Provide the local path of the file for the given sample URL.
     * The path is returned immediately; if the sample is not cached yet it is downloaded
     * asynchronously and [callback] is told whether it became ready.
     */
    fun loadFile(urlString: String, callback: ((success: Boolean) -> Unit)?): String {
        val pathUri = Uri.parse(urlString)
        val name = pathUri.getLastPathSegment()
        if (name != null) {
            // Removing slashes keeps the file inside cacheDir even if a decoded segment contains
            // one.
            val cleanName = name.replace("/", "")
            val sampleFile = File(cacheDir, cleanName)
            val completeMarker = File(cacheDir, cleanName + ".done")
            // An entry exists as soon as a download starts, so a repeat request waits for it
            // instead of downloading again.
            var fileInfo = entries[cleanName]
            if (fileInfo != null) {
                BugReport.addLog("$cleanName found")
                fileInfo.lastAccess = System.currentTimeMillis()
                // Keep the file's lastModified date in step with the last access
                if (fileInfo.isComplete) {
                    File(cacheDir, fileInfo.name).setLastModified(fileInfo.lastAccess)
                }

                if (callback != null) {
                    val info = fileInfo
                    CoroutineScope(Dispatchers.IO).launch {
                        // 200 x 100ms = 20s
                        var i = 0
                        // Polls for up to 20 s for a download already in progress.
                        while (i < 200) {
                            if (info.isComplete) {
                                break
                            }
                            delay(100)
                            i++
                        }
                        // If it hasn't downloaded, remove the entry so the next request attempts a download.
                        if (!info.isComplete) {
                            // Removing a stale entry makes the next request start a fresh
                            // download.
                            entries.remove(cleanName)
                        }
                        callback(info.isComplete)
                    }
                }
            }


            // If this sample URL is not in the cache yet (fileInfo is null)...
            if (fileInfo == null) {
                BugReport.addLog("$cleanName not found")
                nextId++
                val info = SampleInfo(cleanName, nextId)
                fileInfo = info
                // The entry is registered before the download starts and stays incomplete until
                // markAsComplete runs.
                entries[cleanName] = fileInfo
                downloadSample(sampleFile, urlString) { fileWritten ->
                    if (!(fileWritten && NativeSynthesizer.ffmpegCanOpen(sampleFile.path))) {
                        BugReport.addLog(
                            "File " + sampleFile.name + " CANNOT be opened. Attempting to download again."
                        )
                        sampleFile.delete()
                        // Second attempt; give up if it fails again
                        downloadSample(sampleFile, urlString) { redownloaded ->
                            if (redownloaded && NativeSynthesizer.ffmpegCanOpen(sampleFile.path)) {
                                info.markAsComplete(sampleFile, completeMarker, false)
                                callback?.invoke(true)
                            } else {
                                entries.remove(cleanName)
                                callback?.invoke(false)
                            }
                        }
                        // Stops the first callback from also marking the sample complete.
                        return@downloadSample
                    }

                    info.markAsComplete(sampleFile, completeMarker, false)
                    callback?.invoke(true)
                }
            }
            // The path is returned even while the download is pending or after it fails; the file
            // is only usable once callback reports true.
            return sampleFile.absolutePath
        } else {
            // No valid file path segment, so return the silence path.
            callback?.invoke(true)
            return "silence"
        }
    }

    private fun downloadSample(sampleFile: File, urlString: String, onDone: (Boolean) -> Unit) {
        // With no CronetClient instance, onDone is never called, and the entry stays incomplete.
        CronetClient.instance?.downloadSample(sampleFile, urlString, onDone)
    }


    /**
     * Tracks a cached sample file's name, size, last access time and completion state.
     */
    inner class SampleInfo(val name: String, id: Int) {
        var lastAccess: Long = System.currentTimeMillis()
        var size: Long = 0
        var isComplete: Boolean = false

        fun markAsComplete(file: File, completeMarker: File?, refreshDate: Boolean) {
            if (completeMarker != null) {
                // Startup only checks that the marker exists. A write failure is swallowed, and
                // the sample is then deleted on the next start.
                CoroutineScope(Dispatchers.IO).launch {
                    BugReport.addLog("Writing empty file: " + completeMarker.getName())
                    runCatching {
                        val out = FileOutputStream(completeMarker)
                        val channel: FileChannel = out.getChannel()
                        channel.write(ByteBuffer.allocateDirect(64))
                        channel.close()
                    }
                }
            }
            // The sample counts as complete at once, before the asynchronous marker write
            // finishes.
            isComplete = true
            size = file.length()
            if (refreshDate) {
                lastAccess = file.lastModified()
            }
        }
    }
}
