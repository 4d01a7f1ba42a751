/*
 * Streams a Cronet response body into a file named filePath plus ".part", then renames it to
 * filePath when the status is 2xx. onResponseStarted opens the temporary file and issues the first
 * read. Each onReadCompleted writes one chunk and requests the next. onSucceeded or onFailed
 * closes the stream and reports through the listener's onDone. If a request fails before any
 * response arrives, the stream and temp file are still null, so the cleanup calls are skipped.
 */
package app.net

import android.util.Log
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Completion is reported by casting to CronetClient.ListenerDownloadCallback, so that is the only subclass
 * this class works with.
 */
@Suppress("ConvertSecondaryConstructorToPrimary")
abstract class DownloadCallback: UrlRequest.Callback {

    val url: String
    val filePath: String

    private var outputStream: FileOutputStream? = null
    private var tempFile: File? = null

    constructor(url: String, filePath: String) {
        this.url = url
        this.filePath = filePath
    }

    override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
        request?.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        // Writing to the .part name keeps an unfinished download from appearing at filePath; for
        // example, "a.zip" is written as "a.zip.part".
        tempFile = File("$filePath.part")
        outputStream = FileOutputStream(tempFile)
        val buffer = ByteBuffer.allocateDirect(32 * 1024)
        request?.read(buffer)
    }

    override fun onReadCompleted(request: UrlRequest?, info: UrlResponseInfo?, buffer: ByteBuffer?) {
        if (buffer != null) {
            // flip limits the buffer to the bytes Cronet just filled, so the channel writes only
            // this chunk; clear then readies it for the next read.
            buffer.flip()
            outputStream?.channel?.write(buffer)
            buffer.clear()
            request?.read(buffer)
        }
    }

    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        // <200-299> are success status codes
        if (info == null || info.httpStatusCode in 200..299) {
            outputStream?.close()
            tempFile?.renameTo(File(filePath))
            (this as CronetClient.ListenerDownloadCallback).onDone(true)
        } else {
            // Any status outside 200..299, such as 404, discards the partial file and reports
            // false.
            outputStream?.close()
            tempFile?.delete()
            Log.d(null, "Download failed for $url")
            Log.d(null, "Error: null")

            (this as CronetClient.ListenerDownloadCallback).onDone(false)
        }
    }

    override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, e: CronetException?) {
        outputStream?.close()
        tempFile?.delete()

        Log.d(null, "Download failed for $url")
        Log.d(null, "Error: $e")

        (this as CronetClient.ListenerDownloadCallback).onDone(false)
    }

}
