/*
 * Drives MainActivity end to end under Robolectric against the HTTP server from AppRun.server(),
 * checking the bottom bar, sign-in gating, the Notifications badge, the offline overlay, deep
 * links, the Home and mood lists and player errors. Each test class calls startMain, which starts
 * the server, runs an optional seed against it, writes the login state into the app's shared
 * preferences and only then starts a fresh process and launches StartActivity. Screens are read
 * through top() (the fragment BrirotixNavigation reports on top) and section() (the nav host's
 * current section), polled with AppRun.waitFor. Expected list contents come from the same server
 * through http, login and titles.
 */
package com.brirotix.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.MoodListAdapter
import app.ui.fragment.AmbienceFragment
import app.ui.fragment.LoginPopupFragment
import app.ui.fragment.MessageDialogFragment
import app.ui.fragment.MoodFragment
import app.ui.fragment.UserFragment
import app.ui.imageload.LoadingPlaceholderView
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.fragment.CreateFragment
import com.brirotix.app.ui.fragment.HomeFragment
import com.brirotix.app.ui.fragment.NotificationsFragment
import com.brirotix.app.ui.fragment.ProfileFragment
import com.brirotix.app.ui.fragment.SearchFragment
import com.brirotix.app.ui.list.MoodList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A getter, so each access reads the Application of the running test's Robolectric environment,
 * not one cached from an earlier test.
 */
private val app get() = RuntimeEnvironment.getApplication()
/**
 * Base of the deep links: a path such as scene/2 or list/focus is appended to build an ACTION_VIEW
 * intent.
 */
private const val SITE = "https://www.app.example/"

/** [n] new published scenes by alice, voted for [mood]: lists get a second page (pages of 80). */
private fun addScenes(n: Int, mood: String, name: String = "Extra") {
    // One token serves all n scenes.
    val token = login("alice")
    // Each scene is created with one track, published, then voted into the mood. Titles are name
    // plus the loop index, so addScenes(81, …) yields Extra 0 to Extra 80.
    repeat(n) {
        val id = http("POST", "me/scenes", """{"title":"$name $it","tracks":[{"masterId":101}]}""", token).getInt("sceneId")
        http("PATCH", "me/scenes/$id", """{"published":true}""", token)
        http("POST", "me/scenes/$id/votes", """{"categories":["$mood"]}""", token)
    }
}

/**
 * Fetches one page and maps its items to titles in order, giving the expected row text; the token
 * is needed only for per-user lists such as me/lists/recommended.
 */
private fun titles(path: String, token: String? = null) = http("GET", path, token = token).getJSONArray("items").let { a -> List(a.length()) { a.getJSONObject(it).getString("title") } }

/** From the launcher, as alice (a token saved by an earlier login) or as a user who skipped sign-in. */
private fun startMain(signedIn: Boolean, intent: Intent = AppRun.launcherIntent(), seed: () -> Unit = {}): MainActivity {
    // frames at the display's pace: endless animations (a placeholder's pulse) don't spin the clock
    ShadowChoreographer.setPaused(true)
    // The server starts first, so the seed's calls and the login below reach it.
    AppRun.server()
    // Seeding runs before the app starts, so the app's first loads already see the seeded data.
    seed()
    // Written before startProcess so the new process finds loginType and accessToken at start;
    // commit writes synchronously, unlike apply.
    val prefs = app.getSharedPreferences(app.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
    // The signed-in case stores a real token from the server's login, so the app's first requests
    // are authorized.
    if (signedIn) prefs.putString("loginType", "email").putString("accessToken", login("alice"))
    else prefs.putString("loginType", "skip")
    prefs.commit()
    // The process must start only after the preferences are written.
    AppRun.startProcess()
    // The cast fails the test unless StartActivity ends up showing MainActivity.
    val main = AppRun.launch(StartActivity::class.java, intent) as MainActivity
    // Waits for both conditions, so callers can use section() and top() right away.
    assertTrue(AppRun.waitFor { main.section() is HomeFragment && top() != null })
    return main
}

/**
 * Unlike section(), this can be a screen or dialog pushed over the section, such as a scene, user,
 * mood or login sheet.
 */
private fun top() = BrirotixNavigation.fragment

/**
 * Primary navigation fragment of the nav host's child manager, i.e. the bottom-bar section now
 * shown; null until the graph shows one.
 */
private fun MainActivity.section(): Fragment? =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

/**
 * Goes through the dispatcher as the system Back key does, so the app's registered back callbacks
 * run.
 */
private fun MainActivity.back() = onBackPressedDispatcher.onBackPressed()

/**
 * Used after a screen was pushed from Home: a single Back must bring Home back on top.
 */
private fun MainActivity.backToHome() {
    back()
    assertTrue(AppRun.waitFor { top() is HomeFragment })
}

/**
 * Depth-first text of every TextView, visible or not and empty ones included; any other leaf view
 * adds nothing.
 */
private fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * requireView throws if the fragment has no view yet.
 */
private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.list)

/** The rows of a list, in order, after scrolling through all of it: a tile's title, else the row's texts. */
private fun RecyclerView.rows(): List<String> {
    // Keyed by adapter position and sorted, so rows read again on the next step overwrite their
    // entry and the values come out in list order.
    val seen = sortedMapOf<Int, String>()
    var pos = 0
    // itemCount is read on each pass, so a page that loads while the walk nears the end is walked
    // too; this is how the second popular page gets in.
    while (pos < adapter!!.itemCount) {
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, 0)
        laidOut(pos)
        for (i in 0 until childCount) getChildAt(i).let { v ->
            seen[getChildAdapterPosition(v)] = v.findViewById<TextView?>(R.id.miniatureAmbienceTitle)?.text?.toString() ?: v.texts().joinToString(" ")
        }
        // Steps of 4 reach every row only while at least 4 rows are laid out at each step; the
        // overlap is absorbed by the map.
        pos += 4
    }
    return seen.values.toList()
}

/** Main screen, bottom bar and Home; each tab opens its section; Back walks the sections, toasts, then leaves. */
@RunWith(RobolectricTestRunner::class)
class MainHomeTest {
    @Test
    fun tabsOpenSectionsAndBackWalksThem() {
        val main = startMain(true)
        assertTrue(main.navigation.isShown)
        // Home comes last, so the click loop ends back on the start section.
        val tabs = listOf(R.id.search to SearchFragment::class.java, R.id.notifications to NotificationsFragment::class.java,
            R.id.create to CreateFragment::class.java, R.id.profile to ProfileFragment::class.java, R.id.home to HomeFragment::class.java)
        for ((id, screen) in tabs) {
            main.navigation.findViewById<View>(id).performClick()
            assertTrue("tab $id", AppRun.waitFor { screen.isInstance(main.section()) && main.navigation.selectedItemId == id })
        }
        // Reversed, the list starts with Home, the section now shown; drop(1) skips it, so Back
        // visits Profile, Create, Notifications and Search in turn.
        for ((id, screen) in tabs.reversed().drop(1)) {
            main.back()
            assertTrue("back to $id", AppRun.waitFor { screen.isInstance(main.section()) && main.navigation.selectedItemId == id })
        }
        // After Search, one more Back returns to Home, the start section.
        main.back()
        assertTrue(AppRun.waitFor { main.section() is HomeFragment && main.navigation.selectedItemId == R.id.home })
        // On Home the first Back only shows the press_back_to_leave toast and the task stays; the
        // second moves the task to the back.
        main.back()
        assertEquals(app.getString(R.string.press_back_to_leave), ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        main.back()
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }
}

/** Signed out: Create and Profile open the login sheet instead; Home has no recommendations. */
@RunWith(RobolectricTestRunner::class)
class MainHomeSignedOutTest {
    @Test
    fun createAndProfileAskToSignIn() {
        val main = startMain(false)
        // Polls first because Home's list fills asynchronously; once our_selection shows, the
        // missing recommended_for_you header can be asserted at once.
        assertTrue(AppRun.waitFor { app.getString(R.string.our_selection) in main.section()!!.requireView().texts() })
        assertFalse(app.getString(R.string.recommended_for_you) in main.section()!!.requireView().texts())
        // For Create and Profile the login sheet goes on top, while the section and the bar's
        // selection stay on Home; Back closes the sheet.
        for (id in listOf(R.id.create, R.id.profile)) {
            main.navigation.findViewById<View>(id).performClick()
            assertTrue("tab $id", AppRun.waitFor { top() is LoginPopupFragment })
            assertTrue(main.section() is HomeFragment && main.navigation.selectedItemId == R.id.home)
            main.back()
            assertTrue(AppRun.waitFor { top() is HomeFragment })
        }
    }
}

/** The Notifications badge counts unread news and unread feed items. */
@RunWith(RobolectricTestRunner::class)
class MainHomeBadgeTest {
    @Test
    fun badgeCountsUnreadNewsAndFeed() {
        val main = startMain(true)
        // Expected badge: all announcements plus all feed items over a wide date range, each
        // fetched as one page of up to 100. Equality means every one of them counts as unread on
        // this fresh start.
        val unread = http("GET", "announcements?pageSize=100").getJSONArray("items").length() +
            http("GET", "me/feed?dateFrom=2000-01-01&dateTo=2100-01-01&pageSize=100", token = login("alice")).getJSONArray("items").length()
        assertTrue(AppRun.waitFor { main.navigation.getBadge(R.id.notifications)?.let { it.isVisible && it.number == unread } == true })
    }
}

/** The offline overlay covers the screen and the bar slides away while the connection is lost. */
@RunWith(RobolectricTestRunner::class)
class MainHomeOfflineTest {
    /**
     * Going online is left to AppRun.online(). Going offline removes INTERNET from each network's
     * capabilities, stores them back on the shadow and calls onLost on every registered callback,
     * as the system reports a lost network.
     */
    private fun setInternet(on: Boolean) {
        if (on) return AppRun.online()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        for (network in cm.allNetworks) {
            val caps = cm.getNetworkCapabilities(network)!!
            shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(network, caps)
            shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        }
    }

    @Test
    fun overlayComesAndGoesWithTheConnection() {
        val main = startMain(true)
        val offline = app.getString(R.string.offline_notice)
        setInternet(false)
        // Offline means the notice is in the top fragment's view and the bar has moved down
        // (translationY > 0); back online both revert, translationY exactly 0.
        assertTrue(AppRun.waitFor { offline in top()!!.requireView().texts() && main.navigation.translationY > 0 })
        setInternet(true)
        assertTrue(AppRun.waitFor { offline !in top()!!.requireView().texts() && main.navigation.translationY == 0f })
    }
}

/** Links to https://www.app.example/ open their screens; an unknown scene gets the not-found dialog. */
@RunWith(RobolectricTestRunner::class)
class MainHomeDeepLinkTest {
    /**
     * Delivers a link through a second StartActivity set up by Robolectric, as a link tapped while
     * the app runs; the outcome shows through top() and section(), which follow the running
     * MainActivity.
     */
    private fun link(path: String) =
        Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(SITE + path))).setup()

    @Test
    fun linksOpenTheirScreens() {
        // This link rides in the launching intent itself, so the cold-start path handles it.
        val main = startMain(true, Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "scene/2")))
        assertTrue(AppRun.waitFor { (top() as? AmbienceFragment)?.ambienceId == 2 })
        main.backToHome()
        link("user/2")
        assertTrue(AppRun.waitFor { top() is UserFragment && "Bruno Stein" in top()!!.requireView().texts() })
        main.backToHome()
        // Both the scenes/<mood> and list/<mood> forms must open a MoodFragment whose MoodList has
        // that mood.
        for ((path, mood) in listOf("scenes/sleep" to "sleep", "list/focus" to "focus")) {
            link(path)
            assertTrue(path, AppRun.waitFor { top() is MoodFragment && top()!!.requireView().findViewById<MoodList>(R.id.list).mood == mood })
            main.backToHome()
        }
        // These two links switch the bottom-bar section instead of pushing a screen.
        link("profile")
        assertTrue(AppRun.waitFor { main.section() is ProfileFragment })
        link("notifications")
        assertTrue(AppRun.waitFor { main.section() is NotificationsFragment })
        // An id with no scene on the server ends in a dialog, not a scene screen.
        link("scene/999")
        assertTrue(AppRun.waitFor { top() is MessageDialogFragment && app.getString(R.string.ambience_not_found) in top()!!.requireView().texts() })
    }
}

/** Home: mood buttons, featured, recommended and popular tiles, placeholders, paging, a tile opens its scene. */
@RunWith(RobolectricTestRunner::class)
class MainHomeFeedTest {
    @Test
    fun homeShowsListsAndPagesPopular() {
        val main = startMain(true) {
            addScenes(81, "chill")
            // alice unpublishes her featured scenes: 7 left, so the 8th featured tile stays a placeholder
            val alice = login("alice")
            for (id in listOf(1, 7)) http("PATCH", "me/scenes/$id", """{"published":false}""", alice)
        }
        // Home's RecyclerView; still valid after backToHome, because the section is never
        // replaced.
        val list = main.section()!!.list()
        list.findViewById<View>(R.id.sleepButton).performClick()
        assertTrue(AppRun.waitFor { top() is MoodFragment && top()!!.list().let { it is MoodList && it.mood == "sleep" } })
        main.backToHome()
        // Position 3 holds the first featured tile: in the expected rows, row 2 is our_selection
        // and the featured titles start right after it.
        val tile = list.findViewHolderForAdapterPosition(3)!!.itemView
        val title = tile.findViewById<TextView>(R.id.miniatureAmbienceTitle).text.toString()
        tile.performClick()
        assertTrue(AppRun.waitFor { top() is AmbienceFragment && title in top()!!.requireView().texts() })
        main.backToHome()
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(10, 0)
        // alpha above 0 means the placeholder is shown, not faded out.
        assertTrue(AppRun.waitFor { list.findViewHolderForAdapterPosition(10)?.itemView.let { it is LoadingPlaceholderView && it.alpha > 0 } })
        // The "" is the placeholder row, whose view yields no texts. Popular spans two pages
        // because the 81 chill scenes push it past 80.
        val expected = listOf(app.getString(R.string.our_selection)) + titles("lists/featured?pageSize=80") + "" +
            app.getString(R.string.recommended_for_you) + titles("me/lists/recommended?pageSize=80", login("alice")) +
            app.getString(R.string.popular_ambiences) + titles("lists/popular?pageSize=80") + titles("lists/popular?pageSize=80&pageToken=80")
        val rows = list.rows()
        // Row 0 is compared alone and row 1 not at all; the rest must match the expected list
        // exactly.
        assertEquals(app.getString(R.string.whats_your_mood), rows[0])
        assertEquals(expected, rows.drop(2))
    }
}

/** Mood screen: top-rated, popular and latest sorts, paging, pull to refresh. */
@RunWith(RobolectricTestRunner::class)
class MainHomeMoodTest {
    @Test
    fun moodListSortsPagesAndRefreshes() {
        // 81 sleep scenes give the top-rated list a second page.
        val main = startMain(true) { addScenes(81, "sleep") }
        main.section()!!.list().findViewById<View>(R.id.sleepButton).performClick()
        assertTrue(AppRun.waitFor { top() is MoodFragment })
        val list = top()!!.list()
        // 85 titles over pages of 80: a full first page and 5 on the page fetched with
        // pageToken=80.
        val topRated = titles("lists/top-rated/sleep?pageSize=80") + titles("lists/top-rated/sleep?pageSize=80&pageToken=80")
        assertEquals(85, topRated.size)
        // Waits for more than the header row before walking the list.
        assertTrue(AppRun.waitFor { list.adapter!!.itemCount > 1 })
        // Row 0 is the header holding the sort buttons, so only the rows after it are compared.
        assertEquals(topRated, list.rows().drop(1))
        list.scrollToPosition(0)
        // Latest is tapped again at the end, returning to a sort that was already loaded once.
        for ((button, sort) in listOf(R.id.select_latest_active to "latest", R.id.select_popular_active to "popular", R.id.select_latest_active to "latest")) {
            list.laidOut(0).findViewById<View>(button).performClick()
            // The first four titles of the tapped sort; containsAll is used rather than order,
            // since rows left from the previous sort may share titles.
            val first = titles("lists/$sort/sleep?pageSize=4")
            // the tapped sort's load has landed (rows of the previous sort may show the same titles)
            assertTrue(sort, AppRun.waitFor { !(list.adapter as MoodListAdapter).loading && list.texts().filter { it.isNotEmpty() }.let { t -> t.containsAll(first) } })
        }
        // a scene published meanwhile shows up on pull to refresh (the sorts above came from the cache)
        addScenes(1, "sleep", "Fresh")
        // Title of the first scene row, at position 1 below the header; null while that row is not
        // laid out.
        fun first() = list.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.miniatureAmbienceTitle)?.text?.toString()
        // Before the refresh, latest starts with Extra 80, the last of the 81 scenes added by the
        // seed.
        assertTrue(AppRun.waitFor { first() == "Extra 80" })
        (top() as MoodFragment).onRefresh()
        assertTrue(AppRun.waitFor { first() == "Fresh 0" })
    }
}

/** A player error (here: the scene was deleted meanwhile) is shown as a toast. */
@RunWith(RobolectricTestRunner::class)
class MainHomePlayerErrorTest {
    @Test
    fun playerErrorIsToasted() {
        val main = startMain(true)
        val list = main.section()!!.list()
        // The scene may sit at position 3 or 4 depending on featured order, so the tile is picked
        // by its text.
        val tile = (3..4).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { "Rainy cabin" in it.texts() }
        tile.performClick()
        assertTrue(AppRun.waitFor { top() is AmbienceFragment && "Rainy cabin" in top()!!.requireView().texts() })
        // Deleted with the owner's token after the scene screen opened, so play is then tried
        // against a scene the server no longer has.
        http("DELETE", "me/scenes/1", token = login("alice"))
        top()!!.requireView().findViewById<View>(R.id.playPauseButton2).performClick()
        // Compared with a literal string, not a resource.
        assertTrue(AppRun.waitFor { ShadowToast.getTextOfLatestToast() == "Error contacting server to start playback." })
    }
}

/** A scene or user link whose id is not a number opens nothing and the app goes on: Home stays. */
@RunWith(RobolectricTestRunner::class)
class MainHomeBadLinkTest {
    @Test
    fun linksWithoutANumberKeepHome() {
        val main = startMain(true, Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "scene/rain")))
        Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "user/bruno"))).setup()
        // The condition never holds, so this runs the whole 1000 ms, giving any navigation from
        // both links time to happen before Home is checked.
        AppRun.waitFor(1_000) { false }
        assertTrue(main.section() is HomeFragment)
    }
}

/** Mood screen: a sort tapped while the previous sort still loads shows its own scenes only. */
@RunWith(RobolectricTestRunner::class)
class MainHomeMoodSortTest {
    @Test
    fun sortTappedDuringALoadShowsItsScenesOnly() {
        val main = startMain(true)
        main.section()!!.list().findViewById<View>(R.id.sleepButton).performClick()
        assertTrue(AppRun.waitFor { top() is MoodFragment })
        val list = top()!!.list()
        val adapter = list.adapter as MoodListAdapter
        assertTrue(AppRun.waitFor { !adapter.loading && adapter.itemCount > 1 })
        val header = list.laidOut(0)
        // Two taps back to back: popular is chosen before latest's load can land.
        header.findViewById<View>(R.id.select_latest_active).performClick()
        header.findViewById<View>(R.id.select_popular_active).performClick()
        val popular = titles("lists/popular/sleep?pageSize=80")
        // Its result is not asserted: more rows than popular plus the header would only appear if
        // the two loads were mixed, so normally this just lets both loads run for the full 2 s.
        AppRun.waitFor(2_000) { adapter.itemCount > popular.size + 1 } // both loads land meanwhile
        assertTrue(AppRun.waitFor { !adapter.loading })
        // The rows must be exactly popular's first page, with nothing from the latest load.
        assertEquals(popular, list.rows().drop(1))
    }
}
