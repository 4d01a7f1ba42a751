/*
 * Tests the data layer after the app's own initialisation, against the test server with fresh seed
 * data. start() resets the server, creates the content providers and can sign in through
 * Api.emailLogin. The tests reach the data in three ways. Suspend calls run on a worker thread
 * through call(), callback APIs go through callback(), and LiveData is polled with await(). All
 * three pump the main looper via AppRun.waitFor, so work the repositories post to the main thread
 * completes while a test waits.
 */
package com.brirotix.app

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.AppState
import app.data.AmbienceImageManager
import app.data.AmbienceRepository
import app.data.Api
import app.data.AppPreferences
import app.data.ImageManager
import app.data.ImageSearch
import app.data.MtCategoryRepository
import app.data.NewsRepository
import app.data.NotificationsRepository
import app.data.SampleCache
import app.data.SceneData
import app.data.User
import app.data.loadUserDetails
import app.data.UserRepository
import app.data.VoteKeys
import app.notify.SoundIcons
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/** The data layer from the app's start (initializers run): each repository call against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * A getter returns the current test's application on every read.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A unique sentinel, distinct from null, so a call or callback that yields null still counts
     * as finished.
     */
    private val none = Any()

    /** Runs a suspend call of the app on a worker thread while the main looper goes on. */
    private fun <T> call(block: suspend () -> T): T {
        // An AtomicReference carries the result from the worker thread to the test thread.
        val box = AtomicReference<Any?>(none)
        // The main looper is busy inside waitFor here, so the block runs on its own thread and
        // blocks only that thread.
        thread { box.set(runBlocking { block() }) }
        assertTrue("call timed out", AppRun.waitFor(20_000) { box.get() !== none })
        // The unchecked cast is safe because the box holds the block's own result once it is no
        // longer the sentinel.
        @Suppress("UNCHECKED_CAST") return box.get() as T
    }

    private fun <T> await(live: LiveData<T>, ok: (T) -> Boolean): T {
        // The failure message shows arrays of scenes or users as their ids, and any other value as
        // it is.
        val shown = { (live.value as? Array<*>)?.map { (it as? SceneData)?.sceneId ?: (it as? User)?.userId } ?: live.value }
        // ok is only applied to non-null values, so a null value keeps the wait going until the 15
        // s timeout fails the test.
        assertTrue("live data: ${shown()}", AppRun.waitFor(15_000) { live.value?.let(ok) == true })
        return live.value!!
    }

    private fun <T> callback(start: ((T) -> Unit) -> Unit): T? {
        val box = AtomicReference<Any?>(none)
        // start has to invoke the callback; the value can arrive on any thread because the box is
        // atomic.
        start { box.set(it) }
        assertTrue("no callback", AppRun.waitFor { box.get() !== none })
        @Suppress("UNCHECKED_CAST") return box.get() as T?
    }

    /** Server seed fresh, the process started, then signed in through Api.emailLogin as Onboarding does. */
    private fun start(user: String?) {
        // Fresh seed data and new providers come before any sign-in, so each test starts from the
        // same server state.
        AppRun.server()
        AppRun.startProcess()
        // With a null user, the process starts signed out.
        if (user == null) return
        assertTrue(call { Api.emailLogin("$user@example.com", "$user-pass") })
        // Sign-in is done only once the app marks itself logged in and holds the matching current
        // user.
        assertTrue(AppRun.waitFor { AppState.loggedIn.value == true && UserRepository.currentUser?.email == "$user@example.com" })
    }

    /**
     * Maps each SceneData to its sceneId and anything else to a User's userId; any other element
     * type throws.
     */
    private fun ids(scenes: Array<out Any?>?) = scenes?.map { (it as? SceneData)?.sceneId ?: (it as User).userId }

    @Test
    fun signInLoadsMyListsAndReadsBackACreatedSceneAndAFavourite() {
        start(null)
        // A wrong password returns false without signing in.
        assertFalse(call { Api.emailLogin("alice@example.com", "wrong") })
        start("alice")
        val me = UserRepository.currentUser!!
        assertEquals("Alice Rivers", me.name)
        // The following list keeps the server's order, while followers are compared sorted.
        await(me.following) { ids(it) == listOf(3, 2) }
        await(me.followers) { ids(it)?.sorted() == listOf(2, 3, 4) }
        // The created scene's id is needed to check that it heads the personal list.
        val created = call { Api.postJson("me/scenes", """{"title":"Night train","tracks":[{"masterId":109}]}""") }!!.getInt("sceneId")
        assertTrue(call { Api.callPost("scenes/2/favorite") })
        // The update(true) calls make both lists reload, so they pick up the new scene and
        // favourite.
        AmbienceRepository.instance!!.personal.update(true)
        AmbienceRepository.instance!!.favorites.update(true)
        // Example: the new scene first, then the seeded ones in descending id order, 12, 10, 7, 1.
        await(me.ambiences) { ids(it) == listOf(created, 12, 10, 7, 1) }
        await(me.favorites) { ids(it) == listOf(2, 5, 3) }
        // the saved refresh token signs in again (RefreshTokenJob)
        val prefs = AppPreferences.instance!!.preferences
        // The access token is kept so that the refresh can be shown to replace it.
        val access = prefs.getString("accessToken", null)
        assertTrue(call { Api.refreshToken(prefs.getString("refreshToken", null)!!, "email") })
        assertNotEquals(access, prefs.getString("accessToken", null))
    }

    @Test
    fun moodListsAndHomeSections() {
        start("alice")
        val repo = AmbienceRepository.instance!!
        // Four scenes come back, and countCached reports the same four as stored for the
        // sleep/latest key.
        assertEquals(listOf(8, 5, 3, 1), ids(call { repo.fetchMoodList("sleep", "latest", 1, false) }))
        assertEquals(4, AmbienceRepository.countCached("sleep", "latest"))
        assertEquals(8, call { repo.fetchSelection() }.size)
        val recommended = call { repo.fetchRecommended() }
        assertEquals(8, recommended.size)
        // No recommended scene may be by author 1.
        assertTrue(recommended.none { it.authorId == 1 })
    }

    @Test
    fun searchPagesFollowThePageToken() {
        start("bruno")
        // Each scene is created, then published by a PATCH, so search can find all 81.
        call { // 81 published scenes titled "Loop n"
            repeat(81) { Api.patchJson("me/scenes/" + Api.postJson("me/scenes", """{"title":"Loop $it","tracks":[{"masterId":101}]}""")!!.getInt("sceneId"), """{"published":true}""")!! }
        }
        val repo = AmbienceRepository.instance!!
        // Trace: 81 matches give 80 on page 1, 1 on page 2 and 0 on page 3, so a page holds at
        // most 80.
        assertEquals(80, call { repo.search("loop", null, 1) }.size)
        assertEquals(1, call { repo.search("loop", null, 2) }.size)
        assertEquals(0, call { repo.search("loop", null, 3) }.size)
        // Two words with the sleep filter match scene 3 only.
        assertEquals(listOf(3), ids(call { repo.search("rain storm", "sleep", 1) }))
    }

    @Test
    fun sceneDetailsWithMyVoteAndVolumeAndCredits() {
        start("alice")
        // The vote for focus is set before the details are fetched, so it shows in them.
        assertTrue(call { Api.setVotes(2, arrayOf("focus"), false) })
        call { Api.postJson("scenes/2/settings", """{"trackSettings":[{"track":21,"volume":-9}]}""") }!!
        val scene = callback<SceneData?> { AmbienceRepository.fetchDetails(2, it) }!!
        assertEquals("Seaside morning", scene.title)
        // voted is indexed by each key's position in VoteKeys.KEYS.
        assertTrue(scene.voted[VoteKeys.KEYS.indexOf("focus")])
        // The volume saved in the settings (-9 for track 21) comes back on that track.
        assertEquals(-9f, scene.tracks!!.first { it.trackId == 21 }.volume)
        assertEquals(3, callback<SceneData?> { AmbienceRepository.loadScene(4, it) }!!.tracks!!.size)
        val credits = call { AmbienceRepository.instance!!.fetchCredits(4) }!!
        assertEquals("Lena Fox", credits.getJSONArray("tracks").getJSONObject(0).getJSONArray("credits").getJSONObject(0).getString("author"))
    }

    @Test
    fun userProfileListsAndFollowReadBack() {
        start("alice")
        assertTrue(call { Api.callPost("users/4/follow") })
        val live = MutableLiveData<User>()
        // loadUserDetails posts the loaded user into live, which await then reads.
        call { loadUserDetails(4, UserRepository.instance, live) }
        val dev = await(live) { true }
        assertEquals("Dev Patel", dev.name)
        // After the follow, user 1 is the only follower of user 4.
        await(dev.followers) { ids(it) == listOf(1) }
        await(dev.following) { ids(it) == listOf(1) }
        await(dev.ambiences) { ids(it) == listOf(11, 8, 6) }
        await(dev.favorites) { ids(it) == listOf(9, 3, 2) }
        val chloe = UserRepository.instance.getById(3)!! // met in alice's following list; her lists are private
        // clear() empties the loaded lists, and the two awaits below wait for them to load again.
        chloe.clear()
        await(chloe.followers) { it != null }
        await(chloe.favorites) { it != null }
        // Both privacy flags are false, yet the followers count is still known.
        assertFalse(chloe.publicSocial || chloe.publicFavorites)
        assertEquals(1, chloe.followersCount)
    }

    @Test
    fun feedAndNewsWithUnreadCountsAfterAFailedRequest() {
        start("alice")
        AppRun.server() // the token is no longer known: the feed request fails
        NotificationsRepository.reset()
        // After the refused request, the feed must stop loading rather than stay stuck.
        assertTrue(AppRun.waitFor { !NotificationsRepository.getInstance().loading })
        // start() resets the server again and signs in anew, so the next load is accepted.
        start("alice")
        NotificationsRepository.reset()
        // Five notifications arrive, and five are counted as unread.
        await(NotificationsRepository.notificationsLiveData) { it.size == 5 }
        await(NotificationsRepository.countLiveData) { it == 5 }
        NewsRepository.reset()
        await(NewsRepository.newsItemsLiveData) { it.size == 5 }
        await(NewsRepository.unreadCountLiveData) { it == 5 }
        NewsRepository.onNewsUpdate() // NewsUpdateJob reloads the list
        assertTrue(AppRun.waitFor { !NewsRepository.getInstance().loading })
        // The reload keeps five items, with no duplicates added.
        assertEquals(5, NewsRepository.newsItemsLiveData.value!!.size)
    }

    @Test
    fun categoriesMasterTracksAndTheirIcons() {
        start("alice")
        // loadAll() fills categoriesLiveData, which is awaited next.
        MtCategoryRepository.get()!!.loadAll()
        val parents = await(MtCategoryRepository.categoriesLiveData) { it.isNotEmpty() }
        assertEquals(listOf("Nature", "Animals", "City and home"), parents.map { it.title })
        val tracks = await(MtCategoryRepository.getSubcategories(1)) { it.isNotEmpty() }
        assertEquals(listOf("Light rain", "Mountain stream", "Wind in the trees", "Campfire"), tracks.map { it.title })
        val main = Robolectric.buildActivity(MainActivity::class.java).create() // icons come from its resources
        // Every category name must resolve to an icon, while an unknown name gives null.
        assertTrue(MtCategoryRepository.get()!!.categories.all { SoundIcons.loadIcon(it.name, -1) != null })
        assertNull(SoundIcons.loadIcon("no_such_sound", -1))
        main.destroy()
    }

    @Test
    fun imagesAndSamplesIntoTheirCaches() {
        start("alice")
        val base = app.getString(R.string.ambience_image_url_base)
        val images = AmbienceImageManager.instance!!
        // getImage takes a list of URLs and calls back with a Bitmap.
        assertTrue(callback<Bitmap?> { images.getImage(arrayOf(base + "scene1-m.png"), it) } != null)
        // a missing picture falls back to the cached one
        assertTrue(callback<Bitmap?> { images.getImage(arrayOf(base + "missing-m.png", base + "scene1-m.png"), it) } != null)
        val found = call { ImageSearch.getInstance().searchImages("unsplash", "rain", 1) }
        assertEquals(listOf("lib7"), found.map { it.id })
        // Uploads a 60×60 bitmap as a vignette. The callback gives the stored URL, which the next
        // line loads back to check its width.
        val uploaded = callback<String?> { Api.uploadImage(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), -1, 75, "vignette", it) }!!
        assertEquals(60, callback<Bitmap> { ImageManager.getImage(uploaded, it) }!!.width)
        val ok = AtomicReference<Boolean?>()
        // loadFile returns the local path at once and reports success through the callback later.
        val path = SampleCache.instance!!.loadFile(app.getString(R.string.sample_url_base) + "stream-1.ogg") { ok.set(it) }
        assertTrue(AppRun.waitFor { ok.get() != null } && ok.get()!!)
        // The downloaded file must be non-empty, and a file with a ".done" suffix must appear
        // beside it.
        assertTrue(File(path).length() > 0 && AppRun.waitFor { File("$path.done").exists() })
    }

    @Test
    fun feedWindowOfAFailedRequestIsAskedForAgain() {
        start("alice")
        AppRun.server() // the token is no longer known: the feed request fails
        NotificationsRepository.reset()
        assertTrue(AppRun.waitFor { !NotificationsRepository.getInstance().loading })
        start("alice")
        // loadMore(true) asks again for the window that failed, and five items must then arrive.
        NotificationsRepository.getInstance().loadMore(true) // the same window again, not the one before it
        await(NotificationsRepository.notificationsLiveData) { it.size == 5 }
    }
}
