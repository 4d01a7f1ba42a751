/*
 * Calls the app's network layer directly: CronetClient.instance for GETs and downloads, and Api
 * for JSON writes, follows and login, after start() brings up the server and a fresh process that
 * creates them. Callback-style calls go through done, which keeps the first value in a thread-safe
 * list and polls with AppRun.waitFor for up to 15 s. Suspend Api calls go through io, which
 * launches them on Dispatchers.IO and reports through done. Writes are checked by reading back
 * with fetch, and NetLoopback stands in for a server when retries and request headers must be
 * counted.
 */
package com.brirotix.app

import app.data.Api
import app.net.CronetClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** The app's network calls (CronetClient and Api, as the app's start creates them) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NetTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = app.getString(R.string.api_url_base)
    /**
     * Non-null only after startProcess has run.
     */
    private val net get() = CronetClient.instance!!

    @Before
    fun start() {
        // Server first, then process, so the client the process creates has a server to reach.
        AppRun.server()
        AppRun.startProcess()
    }

    @Test
    fun getStringSendsBearerToken() {
        signIn()
        // Reading me back with the stored token shows the server accepted it.
        assertEquals(1, JSONObject(fetch(api + "me")!!).getInt("userId")) // the server takes the token
        // The loopback's recorded head shows the bearer header goes to any URL, not just the API
        // base.
        NetLoopback(0).use { s ->
            assertEquals("ok", fetch(s.url))
            assertTrue(s.heads[0], s.heads[0].contains("Authorization: bearer ${net.authToken}"))
        }
    }

    @Test
    fun getStringRetriesOnceThenGivesNull() {
        // fails=1: the first request gets 503 and the retry gets 200 "ok", so two heads arrive.
        NetLoopback(1).use { s -> // first answer 503, the retry gets 200
            assertEquals("ok", fetch(s.url))
            assertEquals(2, s.heads.size)
        }
        // fails=9: the first two requests both get 503; getString stops after its one retry and
        // gives null, so only two heads arrive.
        NetLoopback(9).use { s ->
            assertNull(fetch(s.url))
            assertEquals(2, s.heads.size)
        }
    }

    @Test
    fun downloadStoresFileOnlyOnSuccess() {
        val file = File(app.cacheDir, "scene1.png")
        assertEquals(true, done { net.download(image("scene1-m.png"), file.path, it) })
        assertEquals("PNG", String(file.readBytes(), 1, 3))
        val missing = File(app.cacheDir, "none.png")
        assertEquals(false, done { net.download(image("none9-m.png"), missing.path, it) })
        // A failed download leaves neither the target nor its ".part" file.
        assertFalse(missing.exists() || File(missing.path + ".part").exists())
    }

    @Test
    fun downloadSampleStoresOgg() {
        val file = File(app.cacheDir, "rain.ogg")
        assertEquals(true, done { net.downloadSample(file, sample("rain-leaves-1"), it) })
        assertEquals("OggS", String(file.readBytes(), 0, 4))
        assertEquals(false, done { net.downloadSample(file, sample("no-such-sample"), it) })
        // The failed download removes the file the first call stored at the same path.
        assertFalse(file.exists())
    }

    @Test
    fun postJsonCreatesScene() {
        signIn()
        val id = createScene()
        assertEquals("Net scene", JSONObject(fetch(api + "me/scenes/$id")!!).getString("title"))
    }

    @Test
    fun putJsonReplacesTracks() {
        signIn()
        val id = createScene()
        val put = io { Api.putJson("me/scenes/$id/tracks", """{"tracks":[{"trackId":0,"masterId":104,"volume":-3}]}""") }
        assertNotNull(put)
        val tracks = JSONObject(fetch(api + "me/scenes/$id")!!).getJSONArray("tracks")
        assertEquals(1, tracks.length())
        // The scene was created with master 101; after the PUT its only track has master 104.
        assertEquals(104, tracks.getJSONObject(0).getJSONObject("masterTrack").getInt("trackId"))
    }

    @Test
    fun patchJsonRenamesUser() {
        signIn()
        assertEquals("Alice N", io { Api.patchJson("me", """{"name":"Alice N"}""") }!!.getString("name"))
        assertEquals("Alice N", JSONObject(fetch(api + "me")!!).getString("name"))
    }

    @Test
    fun callPostFollowsUser() {
        signIn()
        assertEquals(true, io { Api.callPost("users/4/follow") })
        // The trailing comma keeps "userId":1 from matching longer ids such as 10.
        assertTrue(fetch(api + "users/4/followers")!!.contains("\"userId\":1,"))
        assertEquals(false, io { Api.callPost("users/99/follow") }) // 404
    }

    @Test
    fun callDeleteUnfollowsUser() {
        assertEquals(false, io { Api.callDelete("users/2/follow") }) // no token: not sent
        signIn()
        assertEquals(true, io { Api.callDelete("users/2/follow") })
        // pageSize=1000 puts every followed user on one page, so the absence check is complete.
        assertFalse(fetch(api + "me/following?pageSize=1000")!!.contains("\"userId\":2,"))
    }

    private fun image(name: String) = app.getString(R.string.ambience_image_url_base) + name
    private fun sample(name: String) = app.getString(R.string.sample_url_base) + name + app.getString(R.string.sample_extension)

    /**
     * The !! fails the test if postJson gave null.
     */
    private fun createScene(): Int = io {
        Api.postJson("me/scenes", """{"title":"Net scene","description":"d","tracks":[{"trackId":0,"masterId":101,"volume":-6}]}""")
    }!!.getInt("sceneId")
}

/** The refused case: every call to a stopped server comes back as null/false (getString after its one retry). */
@RunWith(RobolectricTestRunner::class)
class NetRefusedTest {
    @Test
    fun refusedCallsGiveNullOrFalse() {
        // The server is kept so it can be stopped after sign-in: the token is set, but every later
        // call fails to connect.
        val server = AppRun.server()
        AppRun.startProcess()
        signIn()
        server.stop()
        val api = RuntimeEnvironment.getApplication().getString(R.string.api_url_base)
        val start = System.currentTimeMillis()
        assertNull(fetch(api + "me"))
        // At least 2000 ms elapsed means getString waited before its one retry instead of failing
        // at once.
        assertTrue(System.currentTimeMillis() - start >= 2000) // after the one retry
        assertNull(io { Api.postJson("me/scenes", "{}") })
        assertNull(io { Api.putJson("me/scenes/1/tracks", "{}") })
        assertNull(io { Api.patchJson("me", "{}") })
        assertEquals(false, io { Api.callPost("users/4/follow") })
        assertEquals(false, io { Api.callDelete("users/2/follow") })
    }
}

/** Signs alice in through the app's email login (the token goes onto CronetClient). */
private fun signIn() = assertEquals(true, io { Api.emailLogin("alice@example.com", "alice-pass") })

/** CronetClient.getString as the app calls it (default retries), its answer. */
private fun fetch(url: String): String? = done<String?> { CronetClient.instance!!.getString(url, 0, false, it) }

/** Runs [block] on an IO coroutine, as the app does, and waits for its result while the main looper runs. */
private fun <T> io(block: suspend () -> T): T? = done { cb -> CoroutineScope(Dispatchers.IO).launch { cb(block()) } }

/** Starts a call that reports through a callback and waits (bounded) for the value. */
private fun <T> done(call: ((T) -> Unit) -> Unit): T? {
    // Thread-safe because the callback may run on another thread while the test thread polls.
    val result = CopyOnWriteArrayList<Any?>()
    call { result.add(it) }
    // Bounded at 15 s: a call that never answers fails with "no answer" instead of hanging.
    assertTrue("no answer", AppRun.waitFor(15_000) { result.isNotEmpty() })
    // Only the first value counts; a callback that gave null yields null.
    @Suppress("UNCHECKED_CAST") return result[0] as T?
}

/** A loopback HTTP socket: answers the first [fails] requests 503, the rest 200 "ok", and keeps each request head. */
private class NetLoopback(private val fails: Int) : AutoCloseable {
    /**
     * Port 0 takes a free port; only the loopback address is bound.
     */
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val heads = CopyOnWriteArrayList<String>()
    val url = "http://127.0.0.1:${socket.localPort}/x"

    init {
        // A daemon thread, so it does not keep the JVM alive. runCatching absorbs the accept error
        // thrown once close() shuts the socket, and the loop then ends.
        thread(isDaemon = true) {
            while (!socket.isClosed) runCatching {
                socket.accept().use { c ->
                    val r = c.getInputStream().bufferedReader()
                    // Reads header lines up to the blank line; a request body is never read.
                    heads.add(generateSequence { r.readLine() }.takeWhile { it.isNotEmpty() }.joinToString("\n"))
                    // The count includes this request: with fails=1, the first gets 503 at size 1
                    // and the second gets 200 at size 2.
                    val status = if (heads.size > fails) "200 OK" else "503 Busy"
                    // Content-Length 2 matches the body "ok"; Connection: close makes each request
                    // open a new connection, so each one is recorded.
                    c.getOutputStream().write("HTTP/1.1 $status\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".toByteArray())
                }
            }
        }
    }

    override fun close() = socket.close()
}
