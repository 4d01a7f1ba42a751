/*
 * Buffers a whole Cronet response body in memory and decodes it as UTF-8 once the request ends,
 * passing the text or null to the subclass's onFinished. onResponseStarted creates the buffer and
 * issues the first read. Each onReadCompleted copies a chunk and requests the next. onSucceeded or
 * onFailed then finishes the request. A non-2xx status and a transport failure both log details
 * and report null, so subclasses cannot tell them apart.
 */
package app.net

import android.util.Log
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

@Suppress("ConvertSecondaryConstructorToPrimary")
abstract class StringResponseCallback: UrlRequest.Callback {

    val url: String
    private var responseBuffer: ByteArrayOutputStream? = null
    private var statusCode: Int = 0

    constructor(url: String) {
        this.url = url
    }

    override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
        request?.followRedirect()
    }

    // Executed when an initial response is received
    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        responseBuffer = ByteArrayOutputStream()
        responseBuffer?.reset()
        // A heap buffer is needed because onReadCompleted copies from its backing array, which a
        // direct buffer does not expose.
        val buffer = ByteBuffer.allocate(32 * 1024)
        request?.read(buffer)
    }

    // Executed every time a chunk of data is received
    override fun onReadCompleted(request: UrlRequest?, info: UrlResponseInfo?, buffer: ByteBuffer?) {
        if (buffer != null) {
            // Cronet leaves position just past the received bytes, so position equals the chunk
            // length; a 1200-byte chunk copies array bytes offset through offset+1199.
            responseBuffer?.write(buffer.array(), buffer.arrayOffset(), buffer.position())
            buffer.clear()
            request?.read(buffer)
        }
    }

    // Executed when the download is finished
    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        statusCode = info?.httpStatusCode ?: 200
        if (statusCode in 200..299) { // <200-299> are success status codes
            // Closing a ByteArrayOutputStream keeps its contents, so toString still works
            // afterwards.
            responseBuffer?.close()
            onFinished(responseBuffer?.toString("UTF-8"))
        } else {
            responseBuffer?.close()

            Log.d(null, "Download failed for $url")
            Log.d(null, "Info: $info")
            Log.d(null, "Error: null")
            Log.d(null, "Received data: ${responseBuffer?.toString("UTF-8")}")

            onFinished(null)
        }
    }

    // Executed when the download fails
    override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, e: CronetException?) {
        responseBuffer?.close()

        Log.d(null, "Download failed for $url")
        Log.d(null, "Info: $info")
        Log.d(null, "Error: $e")
        Log.d(null, "Received data: ${responseBuffer?.toString("UTF-8")}")

        onFinished(null)
    }

    abstract fun onFinished(result: String?)
}
