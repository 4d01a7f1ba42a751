/*
 * Compresses a bitmap to JPEG, wraps its base64 text in a JSON body and POSTs it with a bearer
 * token through the shared Cronet engine to the images endpoint for one scene. JsonUrlCallback
 * passes the response to onDone.
 */
package app.data

import android.graphics.Bitmap
import android.util.Base64
import app.net.CronetClient
import app.net.JsonUrlCallback
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import org.chromium.net.UploadDataProviders

/**
 * Posts the image as base64 encoded JPEG inside JSON to the images endpoint.
 * [onDone] gets the response, or null when there is no auth token.
 */
class PostAmbienceImageJob(
    private val bitmap: Bitmap, 
    private val jpegQuality: Int,
    private val api: Api,
    private val objectId: Int,
    private val quality: String,
    private val onDone: (String?) -> Unit) {

  fun run() {
    val byteStream = ByteArrayOutputStream()
    // jpegQuality goes straight to compress, which accepts 0 to 100.
    bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, byteStream)
    val jpegData = byteStream.toByteArray()

    // For objectId 7 and quality "vignette", the query reads
    // object_type=scene&object_id=7&quality=vignette.
    val url = api.baseUrl + "images?object_type=scene&object_id=" + objectId + "&quality=" + quality

    val client = CronetClient.instance
    if (client == null) {
      return
    }

    var authToken = client.authToken
    if (authToken == null) {
      onDone(null)
      return
    }

    // The body is built as bytes; NO_WRAP keeps line breaks out of the base64, and base64
    // characters need no escaping inside a JSON string.
    val head = "{\"content_type\":\"image/jpeg\", \"content\":\"".toByteArray(charset("US-ASCII"))
    val tail = "\"}".toByteArray(charset("US-ASCII"))
    val data = Base64.encode(jpegData, Base64.NO_WRAP)
    // Sized to head plus data plus tail up front, so the buffer need not grow.
    val json = ByteArrayOutputStream(head.size + data.size + tail.size)
    json.write(head, 0, head.size)
    json.write(data, 0, data.size)
    json.write(tail, 0, tail.size)

    client.cronetEngine
      .newUrlRequestBuilder(url, JsonUrlCallback(onDone, url), client.executor)
      .setHttpMethod("POST")
      .addHeader("Content-Type", "multipart/form-data;boundary=\"boundary\"")
      .addHeader("Authorization", "bearer ${authToken}")
      .setUploadDataProvider(UploadDataProviders.create(json.toByteArray()),
          client.executor)
      .build().start()
  }
}
