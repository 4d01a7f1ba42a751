/*
 * Drives the scene screen end to end under Robolectric, checking each result both in the views and
 * on the server. SceneRun writes a login type, and for a signed-in run a server token, into the
 * app preferences, starts the process from the launcher, and then finds the current
 * NavigationFragment section and the AmbienceFragment inside it. open taps a Home tile, waits
 * until the scene is loaded and ready, and closes any opening dialog, keeping its text in notice.
 * Each test class then does one job through clicks, menu items or dispatched touch events. Calls
 * must go start, then open, then play where sound is needed, because each step reads state that
 * the step before it set up.
 */
package com.brirotix.app

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.audio.AmbiencePlayer
import app.data.SampleCache
import app.ui.fragment.AmbienceFragment
import app.ui.fragment.CreditsFragment
import app.ui.fragment.MessageDialogFragment
import app.ui.fragment.NavigationFragment
import app.ui.fragment.ReportFragment
import app.ui.fragment.TimerFragment
import app.ui.fragment.UserFragment
import app.ui.holder.AmbienceHolder
import com.brirotix.app.audio.PlayService
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.component.FavoriteButton
import com.brirotix.app.ui.fragment.CreateFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.pow

/** The scene screen (issue 11, jobs A1–A7), from the launcher against the stand-in server. */
object SceneRun {
    /**
     * Sends one request to the app's configured API base URL and returns the status code with the
     * parsed JSON body, or null for codes 400 and up, so a caller that applies !! to second fails
     * on any error status.
     */
    fun call(method: String, path: String, body: String? = null, token: String? = null, form: Boolean = false): Pair<Int, JSONObject?> {
        val c = URL(RuntimeEnvironment.getApplication().getString(R.string.api_url_base) + path).openConnection() as HttpURLConnection
        // setRequestMethod rejects PATCH, so for PATCH the connection's protected method field is
        // written by reflection; every other verb goes through the setter.
        if (method == "PATCH") HttpURLConnection::class.java.getDeclaredField("method").apply { isAccessible = true }.set(c, method) else c.requestMethod = method
        if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            // doOutput has to be set before outputStream is requested; the body is sent as form
            // data or as JSON depending on form.
            c.doOutput = true
            c.setRequestProperty("Content-Type", if (form) "application/x-www-form-urlencoded" else "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // Reading responseCode sends the request and blocks until the status arrives.
        val code = c.responseCode
        // A success response whose body is not a JSON object makes the JSONObject constructor
        // throw.
        return code to (if (code < 400) JSONObject(c.inputStream.bufferedReader().readText()) else null)
    }

    /**
     * Logs in with a form-encoded username and password derived from user, where %40 is the
     * encoded at-sign; for user "x" the password sent is "x-pass". The accessToken of the reply is
     * returned, and a failed login throws on !!.
     */
    fun token(user: String) = call("POST", "auth/token/login", "username=$user%40example.com&password=$user-pass", form = true).second!!.getString("accessToken")

    /** Launcher start, signed in with a saved token (as after an earlier login) or with sign-in skipped. */
    fun start(user: String?): MainActivity {
        // The server has to be running before token() is called, because the token comes from it.
        AppRun.server()
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(app.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
        if (user != null) prefs.putString("loginType", "email").putString("accessToken", token(user)) else prefs.putString("loginType", "skip")
        // commit writes synchronously, so the login type and token are stored before startProcess
        // runs.
        prefs.commit()
        AppRun.startProcess()
        // The cast throws ClassCastException unless launching StartActivity ends on a
        // MainActivity.
        return AppRun.launch(StartActivity::class.java, AppRun.launcherIntent()) as MainActivity
    }

    /**
     * The cast throws when the primary navigation fragment is missing or is not a
     * NavigationFragment.
     */
    fun section(main: MainActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment as NavigationFragment

    /**
     * Returns null once no AmbienceFragment is among the section's children, which is how the
     * tests detect that the scene has closed.
     */
    fun scene(main: MainActivity) = section(main).childFragmentManager.fragments.filterIsInstance<AmbienceFragment>().firstOrNull()

    /** Taps the Home tile of scene [id] and waits until the scene screen has its data and has finished opening. */
    fun open(main: MainActivity, id: Int): AmbienceFragment {
        var tile: AmbienceHolder? = null
        // Only rows the RecyclerView has bound are searched, so the tile has to be on screen;
        // waitFor keeps retrying while the list data is still arriving.
        assertTrue(AppRun.waitFor {
            val list = section(main).view?.findViewById<RecyclerView>(R.id.list)
            tile = list?.let { l -> (0 until l.childCount).map { l.getChildViewHolder(l.getChildAt(it)) } }?.filterIsInstance<AmbienceHolder>()?.firstOrNull { it.ambienceId == id }
            tile != null
        })
        tile!!.itemView.performClick()
        // Stats, scene id and readiness all have to match, so a scene that is still loading, or is
        // left over from an earlier open, is not taken.
        assertTrue(AppRun.waitFor { scene(main)?.let { it.ambience?.statsLoaded == true && it.ambience?.sceneId == id && it.isReady } == true })
        // The predicate never holds, so this call only lets the 200 ms timeout run out, and its
        // result is ignored.
        AppRun.waitFor(200) { false } // the posted display update runs
        val scene = scene(main)!!
        // If the scene's first child is a MessageDialogFragment, its text is kept and it is closed
        // with the positive button. Otherwise notice becomes null, so each open overwrites the
        // value from the previous one.
        notice = (child(scene) as? MessageDialogFragment)?.let { d -> text(d.requireView(), R.id.dialogText).also { clickDialog(scene, d) } }
        return scene
    }

    /** The moderation notice that the last [open] found and closed. */
    var notice: String? = null

    fun play(scene: AmbienceFragment) {
        // SampleCache.instance has to exist by the time play is called; otherwise !! throws.
        ShadowStatFs.registerStats(SampleCache.instance!!.cacheDir, 1_000_000, 1_000_000, 1_000_000) // free space for samples
        scene.requireView().findViewById<View>(R.id.playPauseButton2).performClick()
        // Allows up to 20 s, because the state is read from AmbiencePlayer by scene id until it
        // reports playing.
        assertTrue(AppRun.waitFor(20_000) { AmbiencePlayer.playStateOf(scene.ambienceId) == "Playing" })
    }

    /**
     * Returns null when there are no children, but throws if the first child is not a
     * NavigationFragment.
     */
    fun child(f: NavigationFragment) = f.childFragmentManager.fragments.firstOrNull() as NavigationFragment?

    fun <T> childOf(f: NavigationFragment, cls: Class<T>): T {
        // Waits for both the class and navigationDisabled turning false, so the child has finished
        // opening before the caller touches it.
        assertTrue(AppRun.waitFor { cls.isInstance(child(f)) && !child(f)!!.navigationDisabled })
        return cls.cast(child(f))!!
    }

    fun clickDialog(parent: NavigationFragment, dialog: NavigationFragment, id: Int = R.id.positiveButton) {
        dialog.requireView().findViewById<View>(id).performClick()
        // The tests take a parent containerId of 0 as the sign that its child has closed.
        assertTrue(AppRun.waitFor { parent.containerId == 0 })
    }

    fun menu(scene: AmbienceFragment, item: Int) {
        scene.requireView().findViewById<View>(R.id.menuButton).performClick()
        // Robolectric records the popup the button showed; the item's listener is then invoked
        // directly instead of tapping the menu.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
}

@RunWith(RobolectricTestRunner::class)
class SceneTest {
    /**
     * The scene is opened three times, and each time it is closed a different way: with the close
     * button, with back, and with a downward swipe on the spacer.
     */
    @Test
    fun aTileOpensTheSceneWhichClosesByButtonBackAndSwipe() {
        val main = SceneRun.start(null)
        // Six lines joined with the last newline trimmed, so the text is long enough to be cut off
        // in the collapsed view.
        val long = "Waves and gulls at dawn.\n".repeat(6).trim()
        // The edit goes to the server before the scene opens, and its response is not checked.
        SceneRun.call("PATCH", "me/scenes/2", JSONObject().put("description", long).toString(), SceneRun.token("bruno"))
        val scene = SceneRun.open(main, 2)
        val v = scene.requireView()
        assertEquals("Seaside morning", SceneRun.text(v, R.id.ambienceTitle))
        assertEquals("Bruno Stein", SceneRun.text(v, R.id.authorName))
        assertEquals(long, SceneRun.text(v, R.id.description))
        // the cut-off description expands to its whole text on a tap, and back on the next
        val d = v.findViewById<TextView>(R.id.description)
        // The collapsed height is measured before the first tap, so it can serve as the reference
        // for both directions.
        val short = d.height
        assertTrue(AppRun.waitFor { d.hasOnClickListeners() })
        d.performClick()
        // Fully expanded means matching the height of the descriptionFull view, which holds the
        // same text.
        assertTrue(AppRun.waitFor { d.height > short && d.height == v.findViewById<View>(R.id.descriptionFull).height })
        d.performClick()
        assertTrue(AppRun.waitFor { d.height == short })
        assertNotNull(v.findViewById<AmbienceImage>(R.id.ambienceImage).imageUrl)
        // The five vote counts are compared in order.
        assertEquals(listOf(1, 0, 0, 2, 0), scene.ambience!!.votes.toList())
        val tracks = scene.trackList!!
        assertEquals(listOf("Ocean waves", "Songbirds"), (0 until tracks.childCount).map { SceneRun.text(tracks.getChildAt(it), R.id.mtTitle) })
        // scrolling the panel up brings in the compact top bar
        val topBar = v.findViewById<View>(R.id.topBar)
        // The top bar starts shifted up, out of view.
        assertTrue(topBar.translationY < 0)
        // The scroll offset equals the root view's width; the test then allows up to 2 s for
        // translationY to reach exactly 0.
        v.findViewById<ScrollView>(R.id.ambienceScrollArea).scrollTo(0, v.rootView.width)
        assertTrue(AppRun.waitFor(2_000) { topBar.translationY == 0f })

        v.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(AppRun.waitFor { SceneRun.scene(main) == null })
        SceneRun.open(main, 2)
        main.onBackPressed()
        assertTrue(AppRun.waitFor { SceneRun.scene(main) == null })
        val spacer = SceneRun.open(main, 2).requireView().findViewById<View>(R.id.spaceToScrollContent)
        val t = SystemClock.uptimeMillis()
        // Both events share the down time t; the finger moves from y 50 to y 300 within 100 ms,
        // drifting 10 px sideways, which makes a downward swipe.
        spacer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 50f, 0))
        spacer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 110f, 300f, 0))
        assertTrue(AppRun.waitFor { SceneRun.scene(main) == null })
    }
}

/**
 * Lists the sceneId of each item in the favourites reply, in order; a failed request throws on !!.
 */
internal fun sceneFavourites(token: String) = SceneRun.call("GET", "me/favorites", token = token).second!!.getJSONArray("items").let { a -> (0 until a.length()).map { a.getJSONObject(it).getInt("sceneId") } }

/** Each class below runs in its own process (the app's statics start fresh), as each job from a fresh launch. */
@RunWith(RobolectricTestRunner::class)
class SceneFavouriteTest {
    @Test
    fun favouriteGoesToTheServerAndIsRevertedOnFailure() {
        val main = SceneRun.start("alice")
        val alice = SceneRun.token("alice")
        val scene = SceneRun.open(main, 2)
        val heart = scene.requireView().findViewById<FavoriteButton>(R.id.favoriteButton)
        heart.performClick()
        // This is checked right after the click, so the heart changes before any server reply
        // comes back.
        assertTrue(heart.isFavorite)
        assertTrue(AppRun.waitFor { 2 in sceneFavourites(alice) })
        heart.performClick()
        assertTrue(AppRun.waitFor { 2 !in sceneFavourites(alice) } && !heart.isFavorite)
        // The scene is deleted with its author's token, so the app's next favourite request for it
        // fails.
        SceneRun.call("DELETE", "me/scenes/2", token = SceneRun.token("bruno")) // gone meanwhile: the next call fails
        heart.performClick()
        assertTrue(heart.isFavorite)
        // After the failure, the heart goes back to not favourite, and the scene is not marked
        // flagged.
        assertTrue(AppRun.waitFor { !heart.isFavorite && scene.ambience?.flagged == false })
    }
}

@RunWith(RobolectricTestRunner::class)
class SceneVoteTest {
    @Test
    fun moodVoteGoesToTheServerAndAFailureToasts() {
        val main = SceneRun.start("alice")
        val alice = SceneRun.token("alice")
        val scene = SceneRun.open(main, 2)
        val v = scene.requireView()
        v.findViewById<View>(R.id.focusVoteButton).performClick()
        // The percentage shows at once after the tap, before the server has answered.
        assertEquals("25%", SceneRun.text(v, R.id.focusVotePercent))
        // alice's earlier votes (chill, meditate) are kept, focus is added
        assertTrue(AppRun.waitFor { SceneRun.call("GET", "scenes/2/settings", token = alice).second!!.getJSONObject("votes").keySet() == setOf("chill", "focus", "meditate") })
        SceneRun.call("DELETE", "me/scenes/2", token = SceneRun.token("bruno"))
        v.findViewById<View>(R.id.sleepVoteButton).performClick()
        // Once the scene is gone, the failed vote shows a toast with the connection_error string.
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.connection_error) })
    }
}

@RunWith(RobolectricTestRunner::class)
class SceneMenuTest {
    @Test
    fun menuSharesOpensCreditsWithLinksAndSendsAReport() {
        val main = SceneRun.start("alice")
        val scene = SceneRun.open(main, 2)
        SceneRun.menu(scene, R.id.item_share)
        // The share is sent inside a chooser; the actual ACTION_SEND intent is carried in its
        // EXTRA_INTENT.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://www.app.example/scene/2", share.getStringExtra(Intent.EXTRA_TEXT))

        SceneRun.menu(scene, R.id.item_credits)
        val credits = SceneRun.childOf(scene, CreditsFragment::class.java)
        var link: View? = null
        // The credits view is built asynchronously, so the link is looked up until it exists.
        assertTrue(AppRun.waitFor { link = credits.view?.findViewById(R.id.link_logo); link != null })
        link!!.performClick()
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.startsWith("https://sounds.example/"))
        credits.navigateBack()
        // navigateBack closes the credits; a containerId of 0 on the scene shows that nothing is
        // stacked on it.
        assertTrue(AppRun.waitFor { scene.containerId == 0 })

        SceneRun.menu(scene, R.id.item_report)
        val report = SceneRun.childOf(scene, ReportFragment::class.java)
        report.requireView().findViewById<TextView>(R.id.editComment).text = "Too loud"
        report.requireView().findViewById<View>(R.id.submitButton).performClick()
        // After submission, the report screen itself hosts the thank-you dialog as its child.
        val thanks = SceneRun.childOf(report, MessageDialogFragment::class.java)
        assertEquals(main.getString(R.string.report_thanks), SceneRun.text(thanks.requireView(), R.id.dialogText))
        thanks.requireView().findViewById<View>(R.id.positiveButton).performClick()
        assertTrue(AppRun.waitFor { scene.containerId == 0 })
        // a second report over HTTP is the server's second one
        assertEquals(2, SceneRun.call("POST", "scenes/2/flag", "{}", SceneRun.token("chloe")).second!!.getInt("reports"))
    }
}

@RunWith(RobolectricTestRunner::class)
class SceneOwnTest {
    @Test
    fun ownSceneIsHandedToCreate() {
        val main = SceneRun.start("alice")
        val scene = SceneRun.open(main, 1)
        scene.requireView().findViewById<View>(R.id.editButton).performClick()
        // The whole section is replaced by CreateFragment, and the edit is identified by the scene
        // id of its originalAmbience.
        assertTrue(AppRun.waitFor { (SceneRun.section(main) as? CreateFragment)?.originalAmbience?.sceneId == 1 })
    }
}

@RunWith(RobolectricTestRunner::class)
class SceneAuthorTest {
    @Test
    fun authorTapOpensTheUserScreen() {
        val main = SceneRun.start("alice")
        val scene = SceneRun.open(main, 2)
        scene.requireView().findViewById<View>(R.id.authorSensorArea).performClick()
        val user = SceneRun.childOf(scene, UserFragment::class.java)
        assertTrue(AppRun.waitFor { user.view?.findViewById<TextView>(R.id.userName)?.text == "Bruno Stein" })
    }
}

@RunWith(RobolectricTestRunner::class)
class SceneTimerTest {
    @Test
    fun sleepTimerSetsDeadlineAndLabelCancelClearsThemAndTheDeadlineStopsTheScene() {
        val main = SceneRun.start("alice")
        val scene = SceneRun.open(main, 2)
        SceneRun.play(scene)
        val v = scene.requireView()
        v.findViewById<View>(R.id.timerButtonActive).performClick()
        var sheet = SceneRun.childOf(scene, TimerFragment::class.java)
        sheet.requireView().findViewById<NumberPicker>(R.id.hourPicker).value = 1
        // An hour of 1 plus 15 minutes gives 75 × 60 000 = 4 500 000 ms; the deadline check allows
        // 5 s on top of that for the time the click takes.
        sheet.requireView().findViewById<NumberPicker>(R.id.minutePicker).value = 3 // 15 min
        val now = System.currentTimeMillis()
        sheet.requireView().findViewById<View>(R.id.submitButton).performClick()
        assertTrue(PlayService.sleepDeadline - now in 75 * 60_000L..75 * 60_000L + 5_000)
        assertTrue(AppRun.waitFor { scene.containerId == 0 })
        assertEquals("1:15", PlayService.timerLabel.value)
        assertEquals("1:15", SceneRun.text(v, R.id.timerText))

        v.findViewById<View>(R.id.timerButtonActive).performClick()
        sheet = SceneRun.childOf(scene, TimerFragment::class.java)
        sheet.requireView().findViewById<View>(R.id.cancelButton).performClick()
        // Cancel clears both shared values at once, before the sheet has closed.
        assertEquals(0L, PlayService.sleepDeadline)
        assertEquals("", PlayService.timerLabel.value)
        assertTrue(AppRun.waitFor { scene.containerId == 0 })

        v.findViewById<View>(R.id.timerButtonActive).performClick()
        sheet = SceneRun.childOf(scene, TimerFragment::class.java)
        sheet.requireView().findViewById<NumberPicker>(R.id.minutePicker).value = 1
        sheet.requireView().findViewById<View>(R.id.submitButton).performClick()
        // Instead of waiting out the chosen minutes, the deadline is overwritten to half a second
        // from now.
        PlayService.sleepDeadline = System.currentTimeMillis() + 500 // time passes: the deadline comes
        assertTrue(AppRun.waitFor { AmbiencePlayer.playStateOf(2) == "Stopped" && PlayService.timerLabel.value == "" })
    }
}

/** The native stand-in's record of a track's volume (stubs/native). */
object NativeProbe { @JvmStatic external fun trackVolume(player: Int, track: Int): Double }

@RunWith(RobolectricTestRunner::class)
class SceneVolumeTest {
    @Test
    fun trackVolumeGoesToThePlayerAndServerAndRestoreResetsIt() {
        val main = SceneRun.start("alice")
        val scene = SceneRun.open(main, 2)
        SceneRun.play(scene)
        val track = scene.ambience!!.tracks!![0]!!
        val default = track.volume
        val knob = scene.trackList!!.getChildAt(0).findViewById<View>(R.id.trackVolumeControl)
        // Reads a private float field of the knob by reflection; a renamed field throws
        // NoSuchFieldException.
        fun f(name: String) = knob.javaClass.getDeclaredField(name).apply { isAccessible = true }.getFloat(knob)
        val t = SystemClock.uptimeMillis() // the knob dragged to the top of its arc: -9 dB
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, f("knobX"), f("knobY"), 0))
        // The release point is the view's centre x, with y being the centre shifted by half of
        // topInset, minus the radius, which is the top of the arc's circle.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, knob.width / 2f, knob.height / 2f + f("topInset") / 2 - f("radius"), 0))
        assertEquals(-9f, track.volume, 0.01f)
        // The test locates the player for the played track through AmbiencePlayer.primary and
        // takes its synthHandle.
        val synth = AmbiencePlayer.primary!!.getPlayers().first { it.trackId == 2 }.synthHandle
        // The player holds the linear gain for the decibel value: 10^(-9/20) is about 0.355.
        assertEquals(10.0.pow(-9 / 20.0), NativeProbe.trackVolume(synth, track.trackId), 0.01) // in the player
        // Returns the first trackSettings volume, or null when that array has no first object.
        val saved = { SceneRun.call("GET", "scenes/2/settings", token = SceneRun.token("alice")).second!!.getJSONArray("trackSettings").optJSONObject(0)?.getDouble("volume") }
        assertTrue(AppRun.waitFor { saved()?.let { it in -9.01..-8.99 } == true })

        SceneRun.menu(scene, R.id.item_restore)
        // Restore puts the volume back to its value from before the drag, both in the model and in
        // the player, and it reaches the server asynchronously.
        assertEquals(default, track.volume)
        assertEquals(10.0.pow(default / 20.0), NativeProbe.trackVolume(synth, track.trackId), 0.01)
        assertTrue(AppRun.waitFor { saved() == default.toDouble() })
    }
}

@RunWith(RobolectricTestRunner::class)
class SceneDeleteTest {
    @Test
    fun moderationNoticeShowsOnceAndOwnSceneIsDeletedAfterConfirm() {
        val main = SceneRun.start("alice")
        SceneRun.open(main, 1)
        // The first open of this scene shows the first moderation warning.
        assertEquals(main.getString(R.string.moderation_warning_1), SceneRun.notice)
        main.onBackPressed()
        assertTrue(AppRun.waitFor { SceneRun.scene(main) == null })
        val scene = SceneRun.open(main, 1)
        // Because open resets notice whenever no dialog is found, null here means the warning was
        // not shown again.
        assertEquals(null, SceneRun.notice) // once per scene
        SceneRun.menu(scene, R.id.item_delete)
        SceneRun.childOf(scene, MessageDialogFragment::class.java).requireView().findViewById<View>(R.id.positiveButton).performClick()
        // After the delete is confirmed, the scene closes and an unauthenticated GET of it returns
        // 404.
        assertTrue(AppRun.waitFor { SceneRun.scene(main) == null && SceneRun.call("GET", "scenes/1").first == 404 })
    }
}

/** Track volume knob and grid on the scene screen (one class each: one process each). */
@RunWith(RobolectricTestRunner::class)
class SceneTrackGridTest {
    @Test
    fun dragPastTheRightEndOfTheArcStopsAtTheTopVolume() {
        val scene = SceneRun.open(SceneRun.start("alice"), 2)
        SceneRun.play(scene)
        val knob = scene.trackList!!.getChildAt(0).findViewById<View>(R.id.trackVolumeControl)
        fun f(name: String) = knob.javaClass.getDeclaredField(name).apply { isAccessible = true }.getFloat(knob)
        // Places a point on the knob's circle at angle deg, with y growing downward: 30° lies
        // below and to the right of the centre, and 80° lies almost straight down.
        fun event(action: Int, deg: Double) = MotionEvent.obtain(0, 0, action, knob.width / 2f + f("radius") * Math.cos(Math.toRadians(deg)).toFloat(),
            knob.height / 2f + f("topInset") / 2 + f("radius") * Math.sin(Math.toRadians(deg)).toFloat(), 0)
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, f("knobX"), f("knobY"), 0))
        knob.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 30.0)) // near the right end of the arc
        knob.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 80.0)) // on into the gap below it
        // The drag that ends in the gap below the arc leaves the volume at the top value of 12.
        assertEquals(12f, scene.ambience!!.tracks!![0]!!.volume, 0.01f)
    }
}

@RunWith(RobolectricTestRunner::class)
class SceneTrackGridLayoutTest {
    @Test
    fun gridKeepsItsLayoutBackground() {
        val scene = SceneRun.open(SceneRun.start(null), 2)
        // as? gives null when the background is not a ColorDrawable, and then the comparison with
        // white fails.
        assertEquals(android.graphics.Color.WHITE, (scene.trackList!!.background as? android.graphics.drawable.ColorDrawable)?.color)
    }
}
