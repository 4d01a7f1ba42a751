/*
 * Writes a Cronet response body straight into the given file through a FileChannel and reports the
 * outcome through ChannelDownloadCallback's onDone. onResponseStarted opens the channel, which
 * truncates any existing file, and issues the first read into a 10 KiB direct buffer. Each
 * onReadCompleted writes the chunk and asks for the next one. A 2xx status or a null info logs the
 * final size and reports true. Any other status, or a failure, closes the channel, deletes the
 * file and reports false.
 */
package app.net

import app.core.BugReport
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * Completion is reported by casting to CronetClient.ChannelDownloadCallback, so that is the only subclass
 * this class works with.
 */
abstract class FileChannelCallback: UrlRequest.Callback {

    val file: File
    private var channel: FileChannel? = null

    constructor(file: File, url: String) {
        this.file = file
    }

    override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
        request?.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        channel = FileOutputStream(file).channel
        val buffer = ByteBuffer.allocateDirect(10 * 1024)
        request?.read(buffer)
    }

    override fun onReadCompleted(request: UrlRequest?, info: UrlResponseInfo?, buffer: ByteBuffer?) {
        if (buffer != null) {
            buffer.flip()
            channel?.write(buffer)
            // force(true) pushes both data and metadata to storage after every chunk, before the
            // next read is requested.
            channel?.force(true)
            buffer.clear()
        }

        request?.read(buffer)
    }

    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        // <200-299> are success status codes
        if (info == null || info.httpStatusCode in 200..299) {
            // The size is read before close because size() on a closed channel throws.
            BugReport.addLog("Download complete for ${file.name}: ${channel?.size()} bytes")

            channel?.close()
            (this as CronetClient.ChannelDownloadCallback).onDone(true)

        } else {

            BugReport.addLog("Download failed for ${file.name}")
            BugReport.addLog("Error: null")
            channel?.close()

            file.delete()

            (this as CronetClient.ChannelDownloadCallback).onDone(false)
        }
    }

    override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, e: CronetException?) {
        BugReport.addLog("Download failed for ${file.name}")
        BugReport.addLog("Error: $e")
        channel?.close()

        file.delete()

        (this as CronetClient.ChannelDownloadCallback).onDone(false)
    }

}
