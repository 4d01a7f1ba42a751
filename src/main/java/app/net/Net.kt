/*
 * Wraps one CronetEngine with QUIC enabled and one single-thread executor, so the callbacks of
 * every request it starts run one at a time on that thread. download and downloadSample pair the
 * engine with the file-writing callbacks. Those callbacks' base classes report completion by
 * casting to the nested listener classes declared here. getString builds a
 * StringCallbackWithRetry, which re-issues the request through this same client after a failure,
 * and getJson parses that result.
 */
package app.net

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.chromium.net.CronetEngine
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class CronetClient(context: Context) {

    companion object {
        /**
         * The constructor does not set instance, so getInstance returns null until a caller stores
         * a client here.
         */
        @JvmField var instance: CronetClient? = null
        fun getInstance(): CronetClient? = instance
    }

    val cronetEngine: CronetEngine
    val executor: Executor
    private val cronetBuilder = CronetEngine.Builder(context).enableQuic(true)

    var authToken: String? = null

    init {
        this.cronetEngine = cronetBuilder.build()
        this.executor = Executors.newSingleThreadExecutor()
    }

    fun download(urlString: String, filePath: String, onDone: (Boolean) -> Unit) {
        val callback = ListenerDownloadCallback(onDone, urlString, filePath)

        val requestBuilder = cronetEngine.newUrlRequestBuilder(urlString, callback, executor)
        val request = requestBuilder.build()
        request.start()
    }

    /**
     * Exists so the cast in DownloadCallback succeeds; the only thing it adds is onDone.
     */
    class ListenerDownloadCallback(val onDone: (Boolean) -> Unit, url: String, filePath: String): DownloadCallback(url, filePath)


    fun downloadSample(sampleFile: File, urlString: String, onDone: (Boolean) -> Unit) {
        val callback = ChannelDownloadCallback(onDone, sampleFile, urlString)

        val requestBuilder = cronetEngine.newUrlRequestBuilder(urlString, callback, executor)

        val request = requestBuilder.build()

        request.start()
    }

    class ChannelDownloadCallback(val onDone: (Boolean) -> Unit, file: File, url: String): FileChannelCallback(file, url)


    fun getString(urlString: String, retries: Int = 0, noCache: Boolean = false, onDone: (String?) -> Unit) {
        val callback = StringCallbackWithRetry(retries, onDone, this, urlString, noCache)

        val requestBuilder = cronetEngine.newUrlRequestBuilder(urlString, callback, executor)
        if (noCache) requestBuilder.disableCache()

        val token = authToken
        /**
         * authToken is read each time a request is built, so a retry carries whatever token is set
         * at that moment.
         */
        if (token != null) requestBuilder.addHeader("Authorization", "bearer $token")

        val request = requestBuilder.build()
        request.start()
    }

    /**
     * Malformed JSON becomes null, so onDone receives null both for network failures and for
     * unparsable bodies.
     */
    fun getJson(urlString: String, retries: Int = 0, noCache: Boolean = false, onDone: (JSONObject?) -> Unit) =
        getString(urlString, retries, noCache) { result ->
            onDone(try { result?.let { JSONObject(it) } } catch (e: JSONException) { null })
        }

    class StringCallbackWithRetry(
        val retries: Int,
        private val onDone: (String?) -> Unit,
        private val client: CronetClient,
        url: String,
        val noCache: Boolean
    ): StringResponseCallback(url) {
        override fun onFinished(result: String?) {
            // A failed request is retried once, after a short pause
            if (result == null && retries < 1) {
                // For example, a failure with retries 0 waits 2000 ms on an IO coroutine, then
                // calls getString with retries 1. If that also fails, 1 < 1 is false and
                // onDone(null) runs.
                CoroutineScope(Dispatchers.IO).launch {
                    delay(2000)
                    client.getString(url, retries + 1, noCache, onDone)
                }
            } else {
                onDone(result)
            }
        }
    }
}
