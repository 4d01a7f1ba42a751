package com.brirotix.app

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.AppState
import app.data.AmbienceImageManager
import app.data.AmbienceRepository
import app.data.Api
import app.data.ImageManager
import app.data.ImageSearch
import app.data.MtCategoryRepository
import app.data.NewsRepository
import app.data.NotificationsRepository
import app.data.SampleCache
import app.data.SceneData
import app.data.User
import app.data.UserDetailsLoader
import app.data.UserRepository
import app.data.VoteKeys
import android.graphics.Bitmap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/** The data layer from the app's start: each repository call against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs a suspend call of the app on a worker thread while the main looper goes on. */
    private fun <T> call(block: suspend () -> T): T {
        val box = AtomicReference<Any?>(Unit)
        thread { box.set(runBlocking { block() }) }
        assertTrue("call timed out", AppRun.waitFor(20_000) { box.get() != Unit })
        @Suppress("UNCHECKED_CAST") return box.get() as T
    }

    private fun <T> await(live: LiveData<T>, ok: (T) -> Boolean): T {
        assertTrue("live data: ${live.value}", AppRun.waitFor(15_000) { live.value?.let(ok) == true })
        return live.value!!
    }

    /** The process starts (initializers run); signed in through Api.emailLogin, as Onboarding does. */
    private fun start(user: String? = "alice") {
        AppRun.server()
        AppRun.startProcess()
        if (user != null) {
            assertTrue(call { Api.emailLogin("$user@example.com", "$user-pass") })
            assertTrue(AppRun.waitFor { AppState.loading.value == true && UserRepository.currentUser?.email == "$user@example.com" })
        }
    }

    private fun ids(scenes: Array<SceneData>?) = scenes?.map { it.sceneId }

    @Test
    fun signInLoadsTheUserAndRefusesAWrongPassword() {
        start(null)
        assertFalse(call { Api.emailLogin("alice@example.com", "wrong") })
        start("alice")
        val me = UserRepository.currentUser!!
        assertEquals("Alice Rivers", me.name)
        assertEquals(listOf(3, 2), await(me.following) { it != null }!!.map { it.userId })
        assertEquals(listOf(2, 3, 4), await(me.followers) { it != null }!!.map { it.userId }.sorted())
        assertEquals(listOf(5, 3), ids(await(me.favorites) { it != null }))
        assertEquals(listOf(12, 10, 7, 1), ids(await(me.ambiences) { it != null }))
    }

    @Test
    fun moodListsHomeSectionsAndScene() {
        start("alice")
        val repo = AmbienceRepository.instance!!
        assertEquals(listOf(8, 5, 3, 1), ids(call { repo.fetchMoodList("sleep", "latest", 1, false) }))
        assertEquals(4, AmbienceRepository.countCached("sleep", "latest"))
        val featured = call { repo.fetchSelection() }
        assertEquals(8, featured.size)
        val recommended = call { repo.fetchRecommended() }
        assertEquals(8, recommended.size)
        assertTrue(recommended.none { it.authorId == 1 })
    }

    @Test
    fun searchPagesFollowThePageToken() {
        start("bruno")
        val t0 = System.currentTimeMillis()
        repeat(81) {
            val s = call { Api.postJson("me/scenes", """{"title":"Loop $it","tracks":[{"masterId":101}]}""") }!!
            assertNotNull(call { Api.patchJson("me/scenes/" + s.getInt("sceneId"), """{"published":true}""") })
        }
        println("setup ms " + (System.currentTimeMillis() - t0))
        val repo = AmbienceRepository.instance!!
        assertEquals(80, call { repo.search("loop", null, 1) }.size)
        assertEquals(1, call { repo.search("loop", null, 2) }.size)
        assertEquals(0, call { repo.search("loop", null, 3) }.size)
        assertEquals(listOf(3, 1), ids(call { repo.search("Rain & storm", "sleep", 1) }))
    }

    private fun login(user: String): String {
        val r = http("POST", "auth/token/login", null, "username=$user%40example.com&password=$user-pass")
        return Regex("\"accessToken\":\"(\\w+)\"").find(r)!!.groupValues[1]
    }

    private fun http(method: String, path: String, token: String?, body: String?): String {
        val c = URL(app.getString(R.string.api_url_base) + path).openConnection() as HttpURLConnection
        if (method == "PATCH") { c.requestMethod = "POST"; c.setRequestProperty("X-HTTP-Method-Override", "PATCH") } else c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "bearer $it") }
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toByteArray()) } }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    @Test
    fun sceneDetailsSettingsAndCredits() {
        start("alice")
        assertTrue(call { Api.setVotes(2, arrayOf("focus"), false) })
        assertNotNull(call { Api.postJson("scenes/2/settings", """{"trackSettings":[{"track":21,"volume":-9}]}""") })
        val got = AtomicReference<SceneData?>()
        AmbienceRepository.loadScene(4) { got.set(it) }
        assertTrue(AppRun.waitFor { got.get() != null })
        assertEquals("Forest study", got.get()!!.title)
        val credits = call { AmbienceRepository.instance!!.fetchCredits(4) }
        println("credits $credits")
        assertEquals(3, credits!!.getJSONArray("tracks").length())
        got.set(null)
        AmbienceRepository.fetchDetails(2) { got.set(it) }
        assertTrue(AppRun.waitFor { got.get() != null })
        val scene = got.get()!!
        assertTrue(scene.voted[VoteKeys.KEYS.indexOf("focus")])
        assertEquals(-9f, scene.tracks!!.first { it.trackId == 21 }.volume)
    }

    @Test
    fun userProfileAndFollowReadBack() {
        start("alice")
        assertTrue(call { Api.callPost("users/4/follow") })
        val live = MutableLiveData<User>()
        call { UserDetailsLoader(4, UserRepository.instance, live) }
        val dev = await(live) { true }
        assertEquals("Dev Patel", dev.name)
        assertTrue(1 in await(dev.followers) { it != null }!!.map { it.userId })
        assertEquals(listOf(1), await(dev.following) { it != null }!!.map { it.userId })
        assertEquals(listOf(11, 8, 6), ids(await(dev.ambiences) { it != null }))
        assertEquals(listOf(9, 3, 2), ids(await(dev.favorites) { it != null }))
        val chloe = UserRepository.instance.parseUser(org.json.JSONObject("""{"userId":3}"""))
        chloe.loadDetails()
        await(chloe.followers) { it != null }
        assertFalse(chloe.publicSocial)
    }

    @Test
    fun feedAndNewsWithUnreadCounts() {
        start("alice")
        AppRun.server() // the saved token is no longer known: the feed request fails
        NotificationsRepository.reset()
        AppRun.waitFor(4_000) { !NotificationsRepository.getInstance().loading }
        start("alice")
        NotificationsRepository.reset()
        assertEquals(5, await(NotificationsRepository.notificationsLiveData) { it.size == 5 }.size)
        assertEquals(5, await(NotificationsRepository.countLiveData) { it == 5 })
        NewsRepository.reset()
        assertEquals(5, await(NewsRepository.newsItemsLiveData) { it.size == 5 }.size)
        assertEquals(5, await(NewsRepository.unreadCountLiveData) { it == 5 })
        NewsRepository.onNewsUpdate()
        assertTrue(AppRun.waitFor { !NewsRepository.getInstance().loading })
        assertEquals(5, NewsRepository.newsItemsLiveData.value!!.size)
    }

    @Test
    fun categoriesAndMasterTracks() {
        start("alice")
        MtCategoryRepository.get()!!.loadAll()
        val parents = await(MtCategoryRepository.categoriesLiveData) { it.isNotEmpty() }
        assertEquals(listOf("Nature", "Animals", "City and home"), parents.map { it.prefix })
        val tracks = await(MtCategoryRepository.getSubcategories(1)) { it.isNotEmpty() }
        assertEquals(listOf("Light rain", "Mountain stream", "Wind in the trees", "Campfire"), tracks.map { it.title })
    }

    @Test
    fun imagesAndSamplesIntoTheirCaches() {
        start("alice")
        val base = app.getString(R.string.ambience_image_url_base)
        val bmp = AtomicReference<Bitmap?>()
        AmbienceImageManager.instance!!.getImage(arrayOf(base + "scene1-m.png")) { bmp.set(it) }
        assertTrue(AppRun.waitFor { bmp.get() != null })
        assertTrue(File(app.getExternalFilesDir(null), "images/scene1-m.png").exists())
        val found = call { ImageSearch.getInstance().searchImages("unsplash", "rain", 1) }
        assertEquals(listOf("lib7"), found.map { it.id })
        bmp.set(null)
        ImageManager.getImage(found[0].smallUrl) { bmp.set(it) }
        assertTrue(AppRun.waitFor { bmp.get() != null })
        val uploaded = AtomicReference<String?>()
        Api.uploadImage(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), -1, 75, "vignette") { uploaded.set(it ?: "null") }
        assertTrue(AppRun.waitFor { uploaded.get() != null })
        println("uploaded ${uploaded.get()}")
        val ok = AtomicReference<Boolean?>()
        val path = SampleCache.instance!!.loadFile(app.getString(R.string.sample_url_base) + "stream-1.ogg") { ok.set(it) }
        assertTrue(AppRun.waitFor { ok.get() != null })
        assertTrue(ok.get()!!)
        assertTrue(File(path).length() > 0)
    }

    @Test
    fun fcm() {
        start("alice")
        Api.instance!!.registerFcmToken("fcm-token-1")
        AppRun.waitFor(5_000) { false }
        val srv = AppRun::class.java.getDeclaredField("server").also { it.isAccessible = true }.get(AppRun)!!
        val f = srv.javaClass.getDeclaredField("api").also { it.isAccessible = true }.get(srv)
        println("fcm " + f.javaClass.getDeclaredField("fcm").also { it.isAccessible = true }.get(f))
    }
}
