/*
 * Supplies a fixed string as a UTF-8 request body for Cronet uploads. Its byte length is computed
 * once, so getLength matches what read writes.
 */
package app.net

import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

@Suppress("ConvertSecondaryConstructorToPrimary")
class StringUploadProvider: UploadDataProvider {

    val content: String
    private val length: Long

    constructor(content: String) {
        this.content = content
        this.length = content.toByteArray(StandardCharsets.UTF_8).size.toLong()
    }

    override fun getLength(): Long = length

    /**
     * Reads the entire post data into the byte buffer.
     */
    override fun read(sink: UploadDataSink?, buffer: ByteBuffer?) {
        // The whole body goes in one put, which throws if it exceeds the buffer's remaining space.
        buffer!!.put(content.toByteArray(StandardCharsets.UTF_8))
        sink!!.onReadSucceeded(false)
    }

    /**
     * Rewind allows upload to be retried.
     */
    override fun rewind(sink: UploadDataSink?) {
        // read always encodes content from the start, so a retried upload resends the same bytes.
        sink?.onRewindSucceeded()
    }

}
