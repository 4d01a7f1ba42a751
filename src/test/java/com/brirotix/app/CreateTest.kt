/*
 * UI tests of the scene editor (the Create screen), run under Robolectric against the local test
 * server. Each test resets the server, logs a seed user in over HTTP, stores the returned token
 * where the app reads it, launches through the activity chain and opens Create. From there it
 * drives the screen by clicking views and checks the outcome on the server, in the player session
 * or in the edited ambience. The activity controllers and the token are state shared by the
 * helpers. signedIn() must come first, and close() destroys every activity after each test.
 */
package com.brirotix.app

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.ui.fragment.MessageDialogFragment
import org.robolectric.shadows.ShadowPopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.audio.AmbiencePlayer
import app.audio.MasterTrack
import app.data.AmbienceTrack
import app.data.AppPreferences
import app.data.SampleCache
import app.net.CronetClient
import app.ui.fragment.CategoriesFragment
import app.ui.fragment.CategoryFragment
import app.ui.fragment.MtOptionsFragment
import app.ui.fragment.NavigationFragment
import app.ui.fragment.ImageSearchFragment
import app.ui.holder.ImageResultHolder
import app.ui.holder.AmbienceHolder
import app.ui.fragment.AmbienceFragment
import app.ui.holder.ChoiceGroupHolder
import app.ui.holder.MtParameterViewHolder
import com.brirotix.app.ui.component.TrackVolumeControl
import android.view.inputmethod.EditorInfo
import app.ui.holder.MtCategoryViewHolder
import app.ui.holder.MtSubcategoryViewHolder
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.ui.fragment.RestoreQuestionFragment
import com.brirotix.app.ui.fragment.CreateFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

/**
 * Robolectric gives each test a fresh application, so any state the tests rely on has to be
 * rebuilt by signedIn() inside the test itself.
 */
@RunWith(RobolectricTestRunner::class)
class CreateTest {
    /**
     * This is a getter, so it always returns the current test's application rather than one
     * captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The token stays empty until signedIn() sets it, and while it is empty api() sends no
     * Authorization header.
     */
    private var token = ""
    /**
     * Controllers are kept in the order their activities were built so that close() can tear them
     * down from newest to oldest.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /**
     * Calls the server directly over HttpURLConnection, bypassing the app, to seed or read back
     * data. With form set, the body is sent as form-encoded; otherwise it is sent as JSON. A
     * status that HttpURLConnection treats as an error makes inputStream throw, which fails the
     * test, and a body that is not a JSON object fails in the JSONObject parse.
     */
    private fun api(method: String, path: String, body: String? = null, form: Boolean = false): JSONObject {
        val c = URL(app.getString(R.string.api_url_base) + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (token.isNotEmpty()) c.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            // doOutput has to be set before outputStream is opened, or the connection refuses to
            // send a body.
            c.doOutput = true
            c.setRequestProperty("Content-Type", if (form) "application/x-www-form-urlencoded" else "application/json")
            // The stream is closed by use before inputStream is read, which completes the request.
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // The response is read only after the body has been fully written and closed.
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** The app is closed after each test (its activities destroyed), as the next one starts it again. */
    @After
    fun close() {
        // The newest activity goes first, and each one passes through pause, stop and destroy, as
        // it would when the task is closed.
        controllers.asReversed().forEach { it.pause().stop().destroy() }
        // Clearing the list keeps restoredDraft(), which calls close() in the middle of a test,
        // from destroying the same controllers twice.
        controllers.clear()
    }

    /** The launcher, following started activities (as AppRun.launch), keeping the controllers. */
    private fun launcher(): MainActivity {
        // setup() runs create, start and resume, so the launcher's logic has already run by the
        // time the loop looks for a started activity.
        var c: ActivityController<out Activity> = Robolectric.buildActivity(StartActivity::class.java, AppRun.launcherIntent()).setup()
        controllers += c
        while (true) {
            // The result of waitFor is ignored here: after 3 s with nothing started, the next
            // line's null ends the chain.
            AppRun.waitFor(3_000) { shadowOf(c.get()).peekNextStartedActivity() != null }
            // The last activity in the chain is cast to MainActivity, so a chain that stops on
            // another screen fails here with a ClassCastException.
            val next: Intent = shadowOf(c.get()).nextStartedActivity ?: return c.get() as MainActivity
            // The next activity is built from the class named in the intent's component, so the
            // intent must be explicit.
            c = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
            controllers += c
        }
    }

    /** Alice signed in earlier (her token saved, as the app keeps it), then the app starts. */
    private fun signedIn(): MainActivity {
        // free space for samples (the cache folder is kept from the first test)
        listOfNotNull(SampleCache.instance?.cacheDir, File(app.getExternalFilesDir(null), "samples")).forEach { ShadowStatFs.registerStats(it, 1_000_000, 1_000_000, 1_000_000) }
        // Resets the server to its seed data. The login on the next line is done over raw HTTP,
        // not through the app's own sign-in screens.
        AppRun.server()
        // %40 encodes '@' in the form-encoded user name, and the form flag sends the body with
        // that content type.
        token = api("POST", "auth/token/login", "username=alice%40example.com&password=alice-pass", true).getString("accessToken")
        // Creating the content providers here is what makes AppPreferences.instance available,
        // which the next line reads with !!.
        AppRun.startProcess()
        // clear() drops any keys kept from earlier, so only the email login type and the fresh
        // token remain. commit() writes synchronously, so the launcher sees them.
        AppPreferences.instance!!.preferences.edit().clear().putString("loginType", "email").putString("accessToken", token).commit()
        CronetClient.instance?.authToken = token // held in memory too in this long-lived process
        // With the token stored, the launcher chain is expected to end on MainActivity rather than
        // on a sign-in screen.
        return launcher()
    }

    /**
     * The nav host's primary navigation fragment is the current destination; it can be null before
     * the first navigation completes.
     */
    private fun MainActivity.shown(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /**
     * Clicks the bottom-bar item. The wait's result is ignored, so if Create never shows, the cast
     * on the return line is what fails.
     */
    private fun MainActivity.openCreate(): CreateFragment {
        findViewById<View>(R.id.create).performClick()
        AppRun.waitFor(5_000) { shown() is CreateFragment }
        return shown() as CreateFragment
    }

    /**
     * Collects matching views depth-first with the root before its children, so a match's position
     * in the list follows the order of the view tree.
     */
    private fun <T : View> views(root: View, cls: Class<T>): List<T> =
        (if (cls.isInstance(root)) listOf(cls.cast(root)!!) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), cls) } } ?: emptyList())

    /**
     * Only rows currently attached as children of each RecyclerView are seen, so rows scrolled out
     * of view are not returned. Nested recycler views are included because views() recurses.
     */
    private inline fun <reified H> holders(root: View): List<H> =
        views(root, RecyclerView::class.java).flatMap { rv -> (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) } }.filterIsInstance<H>()

    /** Waits until no child screen is open over [cf] (its last one has finished closing). */
    private fun idle(cf: CreateFragment) = AppRun.waitFor(3_000) { !cf.navigationDisabled && cf.childFragmentManager.fragments.none { it is NavigationFragment } }

    /**
     * Returns the first child fragment of type F that has a view and whose navigation is enabled,
     * or null after 3 s. Each match is cast to NavigationFragment, so F must be a
     * NavigationFragment type.
     */
    private inline fun <reified F : Fragment> Fragment.child(): F? {
        var f: F? = null
        // f is written inside the polling lambda so that the value found is still available after
        // the wait ends.
        AppRun.waitFor(3_000) { f = childFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.view != null && !(it as NavigationFragment).navigationDisabled }; f != null }
        return f
    }

    /**
     * Adds two sounds through Add sound, then Nature, then Rain and Water, previewing one on the
     * way. It leaves two real, non-default tracks in the edited ambience.
     */
    private fun sounds(cf: CreateFragment) {
        // The add button may be null or hidden until the screen has loaded, hence the safe call.
        AppRun.waitFor(5_000) { cf.addSoundButton?.visibility == View.VISIBLE }
        cf.addSoundButton!!.performClick()
        val cats = cf.child<CategoriesFragment>()!!
        var cat: MtCategoryViewHolder? = null
        // Category rows arrive asynchronously, so the helper polls until the row titled Nature is
        // attached.
        AppRun.waitFor(3_000) { cat = holders<MtCategoryViewHolder>(cats.requireView()).firstOrNull { it.category?.title == "Nature" }; cat != null }
        cat!!.itemView.performClick()
        val sub = cats.child<CategoryFragment>()!!
        var rain: MtSubcategoryViewHolder? = null
        AppRun.waitFor(3_000) { rain = holders<MtSubcategoryViewHolder>(sub.requireView()).firstOrNull { it.subcategory?.title == "Rain" }; rain != null }
        // The play button starts a preview, and the next assertion checks it through MasterTrack
        // under the subcategory's first tag.
        rain!!.playPauseButton.performClick()
        assertTrue("preview", AppRun.waitFor(8_000) { MasterTrack.playStateOf(rain!!.subcategory!!.tags[0]) == "Playing" })
        // The checkbox marks Rain for adding; Water is marked next, and the click that follows
        // confirms the picks.
        rain!!.checkBox.performClick()
        holders<MtSubcategoryViewHolder>(sub.requireView()).first { it.subcategory?.title == "Water" }.checkBox.performClick()
        (sub.requireView() as ViewGroup).getChildAt(3).performClick()
        // The result is not asserted here; callers check the tracks afterwards. The comparison
        // with AmbienceTrack.DEFAULT rules out placeholder tracks.
        AppRun.waitFor(8_000) { cf.editedAmbience?.tracks?.let { t -> t.size == 2 && t.none { it == AmbienceTrack.DEFAULT } } == true }
    }

    /** A picture picked in the image search: its icons and vignette are made and uploaded. */
    private fun picture(cf: CreateFragment) {
        // Waits until no child screen is still open or closing, so the edit-photo click reaches
        // Create itself.
        idle(cf)
        cf.requireView().findViewById<View>(R.id.editPhoto).performClick()
        val search = cf.child<ImageSearchFragment>()!!
        // Calling onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search
        // key would, without a real IME.
        search.requireView().findViewById<EditText>(R.id.searchText).apply { setText("rain"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        var hit: ImageResultHolder? = null
        // Holders are shown before their results load, so the helper waits for one whose result is
        // set.
        AppRun.waitFor(5_000) { hit = holders<ImageResultHolder>(search.requireView()).firstOrNull { it.result != null }; hit != null }
        hit!!.image.performClick()
        search.pinnedView!!.performClick()
        // readyState turns true only once the graphics are ready; c5_picture then expects all four
        // URLs to answer 200.
        assertTrue("graphics", AppRun.waitFor(10_000) { cf.editedAmbience!!.graphics.readyState.value == true })
    }

    /** C5: a picked picture tints the screen's cancel button from its colours; its icons and vignette are uploaded. */
    @Test
    fun c5_picture() {
        // The editor is opened for a new scene, so picture() is its only edit.
        val cf = signedIn().openCreate()
        picture(cf)
        // The tint is checked as a PorterDuffColorFilter on the cancel button's background, not as
        // any particular colour.
        assertTrue(AppRun.waitFor(2_000) { cf.requireView().findViewById<View>(R.id.buttonCancel).background?.colorFilter is PorterDuffColorFilter })
        val g = cf.editedAmbience!!.graphics
        // Each uploaded file's URL must answer 200, which shows it was stored on the server.
        for (url in listOf(g.desktopUrl, g.mobileUrl, g.fullUrl, g.vignetteUrl)) assertEquals(200, (URL(url).openConnection() as HttpURLConnection).responseCode)
    }

    /** C6 details (title, description, vote, public) and C7 save of a new scene with picture and sounds, read back on the server. */
    @Test
    fun c7_saveNewScene() {
        // main is kept so that shown() can later tell when the editor has closed after the save.
        val main = signedIn()
        val cf = main.openCreate()
        sounds(cf)
        picture(cf)
        val v = cf.requireView()
        v.findViewById<EditText>(R.id.editTitle).setText("Night rain")
        v.findViewById<EditText>(R.id.editDescription).setText("Rain by a stream")
        // One click adds one sleep vote, which is read back below as votes.sleep == 1.
        v.findViewById<View>(R.id.sleepVoteButton).performClick()
        v.findViewById<View>(R.id.publicPrivateSelector).performClick()
        // Runs the looper for 300 ms only, so the public/private chooser opened by the previous
        // click can appear before it is clicked.
        AppRun.waitFor(300) { false }
        v.findViewById<View>(R.id.textPublic).performClick()
        val g = cf.editedAmbience!!.graphics
        // g is read before saving so its vignette URL can be compared with the one the server
        // stores.
        v.findViewById<View>(R.id.saveButton).performClick()
        assertTrue("saved", AppRun.waitFor(10_000) { main.shown() !is CreateFragment })
        // The new scene is expected first in me/scenes, since this user's list is read back as
        // item 0.
        val s = api("GET", "me/scenes").getJSONArray("items").getJSONObject(0)
        assertEquals("Night rain", s.getString("title"))
        assertEquals("Rain by a stream", s.getString("description"))
        // The tracks must come back in the order they were picked, compared by their master track
        // ids.
        assertEquals(listOf(101, 103), (0 until 2).map { s.getJSONArray("tracks").getJSONObject(it).getJSONObject("masterTrack").getInt("trackId") })
        assertTrue(s.getBoolean("isPublished"))
        assertEquals(g.vignetteUrl, s.getJSONObject("graphics").getString("vignette"))
        assertEquals(1, s.getJSONObject("votes").getInt("sleep"))
        // After a successful save the saving overlay must be hidden again, even though the editor
        // has already closed.
        assertTrue("overlay", AppRun.waitFor(2_000) { v.findViewById<View>(R.id.savingOverlay).visibility == View.GONE })
    }

    /** Plays the edited scene from its play button, to Playing. */
    private fun play(cf: CreateFragment) {
        // sounds() gives the scene two tracks, which is what makes the play button usable.
        sounds(cf)
        // The button must be visible and finished with any animation or transition before the
        // click.
        AppRun.waitFor(3_000) { cf.playPauseButton!!.let { it.visibility == View.VISIBLE && !it.animating && !it.transitioning } }
        cf.playPauseButton!!.performClick()
        // The player's state is polled under key -1 until it reads Playing.
        assertTrue("playing", AppRun.waitFor(10_000) { AmbiencePlayer.playStateOf(-1) == "Playing" })
    }

    /** The playing session's sound events of its first 15 s, read from the player server. */
    private fun sessionEvents(): String = AmbiencePlayer.primary!!.let { URL(it.baseUrl + "step?session=${it.sessionId}&time=0&interval=15000").readText() }

    /** The track ids in those events. */
    private fun sessionTracks(): Set<Int> = sessionEvents().split('|').drop(1).map { it.split(' ')[1].toInt() }.toSet()

    /** C4: the edited scene plays as a custom session of its tracks, a track's volume goes to the scene, the button stops it. */
    @Test
    fun c4_playEditedScene() {
        // play() leaves a two-track scene playing before the session is checked.
        val cf = signedIn().openCreate()
        play(cf)
        val ids = cf.editedAmbience!!.tracks!!.map { it.trackId }.toSet()
        // The server session must hold exactly the edited scene's track ids, no more and no fewer.
        assertEquals(ids, sessionTracks())
        // Calls the listeners of the first volume control directly with -6, rather than dragging a
        // slider.
        views(cf.trackList!!, TrackVolumeControl::class.java)[0].listeners.forEach { it.onVolumeChanged(-6f, true) }
        // A delta of 0 requires the track's volume to be exactly -6.
        assertEquals(-6f, cf.editedAmbience!!.tracks!![0].volume, 0f)
        AppRun.waitFor(3_000) { !cf.playPauseButton!!.animating && !cf.playPauseButton!!.transitioning }
        // The same play button stops playback once its animation has settled.
        cf.playPauseButton!!.performClick()
        assertTrue("stopped", AppRun.waitFor(5_000) { AmbiencePlayer.playStateOf(-1) == "Stopped" })
    }

    /**
     * row is a child index of trackList, so it counts attached rows, not adapter positions.
     */
    private fun options(cf: CreateFragment, row: Int): MtOptionsFragment {
        idle(cf)
        // idle() runs first so that no earlier options sheet is still closing when the new one
        // opens.
        cf.trackList!!.getChildAt(row).findViewById<View>(R.id.optionsButton).performClick()
        return cf.child<MtOptionsFragment>()!!
    }

    /** C3: the options sheet's parameter change, alternative swap and delete reach the playing session. */
    @Test
    fun c3_trackOptions() {
        // The scene is playing before the options are changed, so each change can be seen in the
        // live session.
        val cf = signedIn().openCreate()
        play(cf)
        // Destructuring takes the first two track ids: one to check the replacement, the other to
        // check the deletion.
        val (rain, stream) = cf.editedAmbience!!.tracks!!.map { it.trackId }
        var o = options(cf, 0)
        // The events are captured before the change, so any difference after Done shows the edit
        // reached the session.
        val before = sessionEvents()
        // Picks the second choice of the Surface parameter, and the check below expects
        // paramValues[1] to become 1.
        holders<MtParameterViewHolder>(o.requireView()).first { it.currentItem?.title == "Surface" }.choiceGroup.getChildAt(1).performClick()
        o.requireView().findViewById<View>(R.id.doneButton).performClick()
        assertTrue("edited", AppRun.waitFor(5_000) { sessionEvents() != before })
        assertEquals(1f, cf.editedAmbience!!.tracks!![0].paramValues[1], 0f)
        o = options(cf, 0)
        var wind: View? = null
        // Alternatives are chips inside a ChoiceGroupHolder, and the one wanted is found by its
        // view id, 105.
        AppRun.waitFor(3_000) { wind = holders<ChoiceGroupHolder>(o.requireView()).firstNotNullOfOrNull { it.chipGroup.findViewById<View>(105) }; wind != null }
        wind!!.performClick()
        o.requireView().findViewById<View>(R.id.doneButton).performClick()
        // The replaced track must be gone while the session still holds two tracks, so it was
        // swapped rather than removed.
        assertTrue("replaced", AppRun.waitFor(5_000) { sessionTracks().let { rain !in it && it.size == 2 } })
        assertEquals("Wind in the trees", cf.editedAmbience!!.tracks!![0].title)
        o = options(cf, 1)
        // Row 1 is the second track; deleting it must leave one track in the edited ambience.
        o.requireView().findViewById<View>(R.id.deleteButton).performClick()
        assertTrue("removed", AppRun.waitFor(5_000) { stream !in sessionTracks() })
        assertEquals(1, cf.editedAmbience!!.tracks!!.size)
    }

    /** Alice's scene [id], from its Home tile to the scene screen, handed to Create by its edit button. */
    private fun MainActivity.editScene(id: Int): CreateFragment {
        // Opens Home and waits for the tile whose ambienceId matches id among the attached rows.
        findViewById<View>(R.id.home).performClick()
        var tile: AmbienceHolder? = null
        AppRun.waitFor(5_000) { tile = shown()?.view?.let { holders<AmbienceHolder>(it) }?.firstOrNull { it.ambienceId == id }; tile != null }
        tile!!.itemView.performClick()
        var edit: View? = null
        // The edit button is used only when its scene screen is ready, its navigation is enabled
        // and a click listener is set.
        AppRun.waitFor(8_000) { edit = shown()?.childFragmentManager?.fragments?.filterIsInstance<AmbienceFragment>()?.firstOrNull { it.isReady && !it.navigationDisabled }?.view?.findViewById<View>(R.id.editButton)?.takeIf { it.hasOnClickListeners() }; edit != null }
        edit!!.performClick()
        // Waits until Create holds the scene being edited and has a view. The cast on the return
        // line fails if it never does.
        AppRun.waitFor(5_000) { (shown() as? CreateFragment)?.originalAmbience?.sceneId == id && shown()!!.view != null }
        return shown() as CreateFragment
    }

    /**
     * Opens the screen's popup and calls its item listener directly with the wanted item, rather
     * than clicking a menu row.
     */
    private fun menu(cf: CreateFragment, item: Int) {
        cf.requireView().findViewById<View>(R.id.menuButton).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /** C7 for an existing scene: its tracks are PUT and the changed title PATCHed, then the editor closes. */
    @Test
    fun c7_saveExistingScene() {
        // Scene 1 belongs to the signed-in seed user, so it opens in the editor as an existing
        // scene.
        val main = signedIn()
        val cf = main.editScene(1)
        cf.requireView().findViewById<EditText>(R.id.editTitle).setText("Rainy cabin at dusk")
        // Only the first track's volume changes, and the server is then expected to hold -6 for
        // tracks[0].
        views(cf.trackList!!, TrackVolumeControl::class.java)[0].listeners.forEach { it.onVolumeChanged(-6f, true) }
        cf.requireView().findViewById<View>(R.id.saveButton).performClick()
        // The editor closing is the sign that the save finished.
        assertTrue("saved", AppRun.waitFor(10_000) { main.shown() !is CreateFragment })
        // Reads the scene back from the server to check that both the title and the track volume
        // were stored.
        val s = api("GET", "me/scenes/1")
        assertEquals("Rainy cabin at dusk", s.getString("title"))
        assertEquals(-6.0, s.getJSONArray("tracks").getJSONObject(0).getDouble("volume"), 0.0)
    }

    /** C8: Delete in the menu of an own scene, confirmed: the scene is gone on the server. */
    @Test
    fun c8_deleteScene() {
        // Delete is offered from the menu of an existing scene, which editScene opens.
        val main = signedIn()
        val cf = main.editScene(1)
        menu(cf, R.id.item_delete)
        // The confirmation is a MessageDialogFragment child of Create, and its positive button
        // confirms the delete.
        cf.child<MessageDialogFragment>()!!.requireView().findViewById<View>(R.id.positiveButton).performClick()
        // Polls the user's list until no item has sceneId 1.
        assertTrue("gone", AppRun.waitFor(5_000) { api("GET", "me/scenes").getJSONArray("items").let { l -> (0 until l.length()).none { l.getJSONObject(it).getInt("sceneId") == 1 } } })
    }

    /**
     * The titles must come back in the order sounds() picked the sounds.
     */
    @Test
    fun c2_addSounds() {
        // A new scene is opened, so the editor starts with no tracks of its own.
        val cf = signedIn().openCreate()
        sounds(cf)
        assertEquals(listOf("Light rain", "Mountain stream"), cf.editedAmbience!!.tracks!!.map { it.title })
    }

    /** C7 error paths: save with missing data shows its dialog; a save the server refuses hides the overlay and shows the error. */
    @Test
    fun c7_saveErrors() {
        // A single editor screen first refuses a save with missing data, then fails a save on the
        // server.
        val main = signedIn()
        val cf = main.openCreate()
        val v = cf.requireView()
        // The first save is made with no sounds, picture, title or description.
        v.findViewById<View>(R.id.saveButton).performClick()
        // Checks that the open dialog shows the given string, then closes it with its positive
        // button.
        fun dialog(text: Int) = cf.child<MessageDialogFragment>()!!.requireView().let { d ->
            assertTrue(views(d, TextView::class.java).any { it.text.toString() == app.getString(text) })
            d.findViewById<View>(R.id.positiveButton).performClick()
        }
        // An empty scene gets the missing-data dialog.
        dialog(R.string.ambiance_missing_data)
        sounds(cf)
        picture(cf)
        v.findViewById<EditText>(R.id.editTitle).setText("Night rain")
        v.findViewById<EditText>(R.id.editDescription).setText("Rain by a stream")
        // Resetting the server makes it forget the token, so the save that follows is refused.
        AppRun.server() // the server forgets the sign-in
        v.findViewById<View>(R.id.saveButton).performClick()
        dialog(R.string.error_saving_ambience)
        // A refused save must hide the overlay and keep Create on screen.
        assertTrue(AppRun.waitFor(1_000) { v.findViewById<View>(R.id.savingOverlay).visibility == View.GONE } && main.shown() == cf)
    }

    @Test
    fun c8_clear() {
        val cf = signedIn().openCreate()
        val title = cf.requireView().findViewById<EditText>(R.id.editTitle)
        title.setText("To be cleared")
        menu(cf, R.id.item_clear)
        // Runs the looper for 500 ms so the clear can finish before the title is read.
        AppRun.waitFor(500) { false }
        assertEquals("", cf.requireView().findViewById<EditText>(R.id.editTitle).text.toString())
    }

    /** A draft left in Create ([edit] done on its screen), the app closed and started again, the draft restored. */
    private fun restoredDraft(edit: (CreateFragment) -> Unit): CreateFragment {
        // The draft is edited in one launch, and the code after close() reads it back in a new
        // one.
        val main = signedIn()
        edit(main.openCreate())
        // Leaving Create by going to Home is what keeps the draft for later.
        main.findViewById<View>(R.id.home).performClick()
        AppRun.waitFor(2_000) { main.shown() !is CreateFragment }
        // close() empties controllers, so the new launch is recorded from scratch.
        close() // the app is closed and started again from the launcher
        // Only the providers are recreated; the server is not reset, so the stored token stays
        // valid.
        AppRun.startProcess()
        val cf = launcher().openCreate()
        // Answers the restore question with its submit button, which restores the draft.
        cf.child<RestoreQuestionFragment>()!!.requireView().findViewById<View>(R.id.submitButton).performClick()
        // Restoring must finish with no child screen left open.
        assertTrue(idle(cf))
        return cf
    }

    /** C1/C7: a restored draft with sounds, title and description but no picture gets the missing-data dialog; nothing is sent. */
    @Test
    fun c1_restoredDraftWithoutPicture() {
        // The draft has sounds, a title and a description, but no picture.
        val cf = restoredDraft { sounds(it); it.requireView().findViewById<EditText>(R.id.editTitle).setText("Night rain"); it.requireView().findViewById<EditText>(R.id.editDescription).setText("Rain by a stream") }
        // The scene count is taken before saving and must not change.
        val scenes = api("GET", "me/scenes").getJSONArray("items").length()
        cf.requireView().findViewById<View>(R.id.saveButton).performClick()
        // The missing-data dialog must still appear for a restored draft that has no picture.
        assertTrue(views(cf.child<MessageDialogFragment>()!!.requireView(), TextView::class.java).any { it.text.toString() == app.getString(R.string.ambiance_missing_data) })
        assertEquals(scenes, api("GET", "me/scenes").getJSONArray("items").length())
    }

    /** C1/C6: a draft set to Private comes back Private. */
    @Test
    fun c1_restoredDraftKeepsPrivate() {
        // Private is picked through the same chooser as Public, and its title is read back after
        // the restore.
        val cf = restoredDraft {
            it.requireView().findViewById<EditText>(R.id.editTitle).setText("Private draft")
            it.requireView().findViewById<View>(R.id.publicPrivateSelector).performClick()
            AppRun.waitFor(300) { false }
            it.requireView().findViewById<View>(R.id.textPrivate).performClick()
        }
        assertEquals("Private draft", cf.requireView().findViewById<EditText>(R.id.editTitle).text.toString())
        // isPublished false means the Private choice survived the restart.
        assertEquals(false, cf.editedAmbience!!.isPublished)
    }

    @Test
    fun c1_newScene_draftRestored() {
        // The editor must start empty for a new scene before the draft's title is typed.
        val cf = restoredDraft {
            assertEquals("", it.requireView().findViewById<EditText>(R.id.editTitle).text.toString())
            it.requireView().findViewById<EditText>(R.id.editTitle).setText("Draft title")
        }
        // The typed title must come back in the new launch.
        assertEquals("Draft title", cf.requireView().findViewById<EditText>(R.id.editTitle).text.toString())
    }
}
