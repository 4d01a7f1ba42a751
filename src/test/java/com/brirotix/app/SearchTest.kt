/*
 * Drives the search tab, system search intents, the search suggestion provider and the image
 * picker opened from Create. startSearchMain starts the server and runs a seed callback before the
 * preferences are written and the process starts, so seeded data is present for the app's first
 * loads. The expected rows are read from the same server endpoints through titles, not hard-coded,
 * and are compared with adapter positions from 1 up, because position 0 is the header. Queries
 * reach MainActivity through deliver, which mirrors onNewIntent.
 */
package com.brirotix.app

import android.app.SearchManager
import android.app.SearchableInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.data.AmbienceRepository
import app.ui.fragment.ImageSearchFragment
import app.ui.holder.AmbienceHolder
import app.ui.holder.ImageResultHolder
import app.ui.holder.NoResultViewHolder
import app.ui.holder.SearchHeaderHolder
import com.brirotix.app.ui.fragment.CreateFragment
import com.brirotix.app.ui.fragment.SearchFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

/**
 * A getter, so the application is fetched on each use rather than kept.
 */
private val app get() = RuntimeEnvironment.getApplication()

/**
 * The titles of a server list reply in order; a failed request throws inside http or getJSONArray.
 */
private fun titles(path: String) = http("GET", path).getJSONArray("items").let { a -> List(a.length()) { a.getJSONObject(it).getString("title") } }

/** From the launcher, as alice (token saved by an earlier login) or as a user who skipped sign-in. */
private fun startSearchMain(signedIn: Boolean, seed: () -> Unit = {}): MainActivity {
    AppRun.server()
    // Runs after the server starts but before login and process start, so the data it creates is
    // there from the first screen on.
    seed()
    val prefs = app.getSharedPreferences(app.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
    if (signedIn) prefs.putString("loginType", "email").putString("accessToken", login("alice")) else prefs.putString("loginType", "skip")
    prefs.commit()
    AppRun.startProcess()
    val main = AppRun.launch(StartActivity::class.java, AppRun.launcherIntent()) as MainActivity
    // Returns only after a primary navigation fragment exists.
    assertTrue(AppRun.waitFor { main.section() != null })
    return main
}

/**
 * Unlike SceneRun.section, there is no cast, so this returns null instead of throwing.
 */
private fun MainActivity.section(): Fragment? =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

private fun MainActivity.searchTab(): RecyclerView {
    findViewById<View>(R.id.search).performClick()
    assertTrue(AppRun.waitFor { section() is SearchFragment })
    // The tab's list is taken only after the section has become a SearchFragment.
    return section()!!.requireView().findViewById(R.id.list)
}

/** Android hands a search to the running singleTask MainActivity through onNewIntent. */
private fun MainActivity.deliver(intent: Intent) = InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(this, intent)

/**
 * Returns null for a position that is not laid out.
 */
private fun RecyclerView.holder(pos: Int) = findViewHolderForAdapterPosition(pos)

/**
 * Returns null when the row is not an AmbienceHolder, for example the header or a no-result row.
 */
private fun RecyclerView.title(pos: Int) = (holder(pos) as? AmbienceHolder)?.itemView?.findViewById<TextView>(R.id.miniatureAmbienceTitle)?.text?.toString()

/** The first rows show the first [n] scenes of [path] (a server list). */
private fun RecyclerView.shows(path: String, n: Int = 4): Boolean {
    // With n = 4 and a two-item reply, only positions 1 and 2 are compared; take keeps fewer than
    // n when the list is shorter.
    val expected = titles(path).take(n)
    return AppRun.waitFor { (1..expected.size).map { title(it) } == expected }
}

/** What the system's SearchManager gives the SearchView for MainActivity (Robolectric's gives null). */
private fun searchable(main: MainActivity): SearchableInfo {
    val info = main.packageManager.getActivityInfo(main.componentName, PackageManager.GET_META_DATA)
    val xml = info.loadXmlMetaData(main.packageManager, "android.app.searchable")
    // The searchable XML is read from the activity's manifest meta-data and parsed by
    // SearchableInfo's hidden static factory, called reflectively with a null receiver.
    val m = SearchableInfo::class.java.getDeclaredMethod("getActivityMetaData", Context::class.java, XmlPullParser::class.java, ComponentName::class.java)
    return m.apply { isAccessible = true }.invoke(null, main, xml, main.componentName) as SearchableInfo
}

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /** Q1: typed query -> matching scenes and next page; a mood chip narrows; no match row; clear -> popular. */
    @Test
    fun typedQueryPagesNarrowsAndClears() {
        val main = startSearchMain(false) {
            val token = login("alice")
            // 81 chill scenes named "Extra 0" to "Extra 80" plus one sleep scene, so 82 scenes
            // match "extra"; each is created with one track, published, and given a mood vote.
            for ((n, mood) in List(81) { "Extra $it" to "chill" } + ("Extra sleepy" to "sleep")) {
                val id = http("POST", "me/scenes", """{"title":"$n","tracks":[{"masterId":101}]}""", token).getInt("sceneId")
                http("PATCH", "me/scenes/$id", """{"published":true}""", token)
                http("POST", "me/scenes/$id/votes", """{"categories":["$mood"]}""", token)
            }
        }
        val list = main.searchTab()
        assertTrue(list.shows("lists/popular?pageSize=80"))
        val header = list.holder(0) as SearchHeaderHolder
        assertTrue(AppRun.waitFor { header.searchView.isQueryRefinementEnabled }) // the header sets its search view up after 200 ms
        // Without searchable info, the SearchView does not send an ACTION_SEARCH intent when a
        // query is submitted.
        header.searchView.setSearchableInfo(searchable(main))
        fun type(q: String) {
            // Submitting makes the SearchView start an activity; Robolectric records the intent,
            // and type hands it back to the running MainActivity.
            header.searchView.setQuery(q, true)
            val sent = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_SEARCH, sent.action)
            main.deliver(sent)
        }
        type("extra")
        val page1 = titles("search/scenes?q=extra&pageSize=80")
        assertTrue(list.shows("search/scenes?q=extra&pageSize=80"))
        // One page of 80 results plus the header gives 81 rows.
        assertTrue(AppRun.waitFor { list.adapter!!.itemCount == 81 })
        list.scrollToPosition(80)
        // Scrolling to the last row loads the next page, adding the remaining 2 scenes, for 83
        // rows.
        assertTrue(AppRun.waitFor { list.adapter!!.itemCount == 83 })
        list.scrollToPosition(82)
        // The last row has to match the last title of the second page, which is fetched with
        // pageToken=80.
        assertTrue(AppRun.waitFor { list.title(82) == titles("search/scenes?q=extra&pageSize=80&pageToken=80").last() })
        assertEquals(page1.size, 80)
        list.scrollToPosition(0)
        assertTrue(AppRun.waitFor { list.holder(0) != null })
        header.chips.first { it.id == R.id.sleepButton }.performClick()
        // The sleep chip narrows the list to the header and the one sleep scene.
        assertTrue(AppRun.waitFor { list.adapter!!.itemCount == 2 && list.title(1) == "Extra sleepy" })
        header.chips.first { it.id == R.id.allMoodsButton }.performClick()
        // All moods brings back the first page, starting with the same first title.
        assertTrue(AppRun.waitFor { list.adapter!!.itemCount == 81 && list.title(1) == page1[0] })
        type("nothing-like-this")
        // An unmatched query leaves a single no-result row at position 1, carrying the query in
        // its text.
        assertTrue(AppRun.waitFor { (list.holder(1) as? NoResultViewHolder)?.itemView?.findViewById<TextView>(R.id.text)?.text?.toString() ==
            app.getString(R.string.no_result_for, "nothing-like-this") })
        // The close button is looked up by the platform id of SearchView's close button.
        header.searchView.findViewById<View>(app.resources.getIdentifier("android:id/search_close_btn", null, null)).performClick()
        assertEquals("", header.searchView.query.toString())
        assertTrue(list.shows("lists/popular?pageSize=80"))
        // After clearing, the popular list and its title are back.
        assertEquals(View.VISIBLE, header.popularTitle.visibility)
    }
}

@RunWith(RobolectricTestRunner::class)
class SearchIntentTest {
    /** Q2: a system search intent runs the search; the query is offered again as a recent suggestion. */
    @Test
    fun searchIntentSearchesAndIsSuggested() {
        val main = startSearchMain(false)
        val list = main.searchTab()
        // The intent is addressed to MainActivity and carries its query in SearchManager.QUERY.
        main.deliver(Intent(Intent.ACTION_SEARCH).setClass(main, MainActivity::class.java).putExtra(SearchManager.QUERY, "rain"))
        assertTrue(list.shows("search/scenes?q=rain&pageSize=80"))
        // what the SearchView's suggestion adapter asks for while "ra" is typed (searchable.xml: selection " ?")
        val uri = Uri.parse("content://com.brirotix.app.data.SearchSuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50")
        assertTrue(AppRun.waitFor {
            // Queries the provider with the selection and argument that the SearchView's
            // suggestion adapter would send while "ra" is typed; the first row has to offer
            // "rain".
            app.contentResolver.query(uri, null, " ?", arrayOf("ra"), null)!!.use { c ->
                c.moveToFirst() && c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)) == "rain"
            }
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class SearchImageTest {
    /**
     * Only image rows are kept from the list's current children.
     */
    private fun holders(list: RecyclerView) = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<ImageResultHolder>()

    /** Q3: from Create, a picture query shows thumbnails; tap selects, tap again deselects; "use" hands it to Create. */
    @Test
    fun imageSearchSelectsAndUses() {
        val main = startSearchMain(true)
        ShadowChoreographer.setPaused(false) // frames advance the clock, as this test was written for
        main.findViewById<View>(R.id.create).performClick()
        assertTrue(AppRun.waitFor { main.section() is CreateFragment })
        val create = main.section() as CreateFragment
        // Waits until the photo button is visible, because it is tapped right after.
        assertTrue(AppRun.waitFor { create.requireView().findViewById<View>(R.id.editPhoto)?.isShown == true })
        create.requireView().findViewById<View>(R.id.editPhoto).performClick()
        var search: ImageSearchFragment? = null
        // Takes the first ImageSearchFragment that already has a view, so one that is still being
        // created is skipped.
        assertTrue(AppRun.waitFor { search = create.childFragmentManager.fragments.filterIsInstance<ImageSearchFragment>().firstOrNull { it.view != null }; search != null })
        val text = search!!.requireView().findViewById<TextView>(R.id.searchText)
        text.text = "forest"
        // The editor's search action starts the query.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search!!.requireView().findViewById<RecyclerView>(R.id.list)
        val expected = http("GET", "images/search?q=forest&provider=pixabay&page=1&pageSize=80").getJSONArray("items")
        assertTrue(expected.length() > 0)
        // Waits until there is one row per server result and every thumbnail has a drawable.
        assertTrue(AppRun.waitFor { holders(list).size == expected.length() && holders(list).all { it.image.drawable != null } })
        val hit = holders(list).first()
        // pinnedView serves as the use button, shown only while an image is selected.
        val use = search!!.pinnedView!!
        hit.image.performClick()
        assertTrue(AppRun.waitFor { hit.checkmark.visibility == View.VISIBLE && use.visibility == View.VISIBLE })
        hit.image.performClick()
        // A second tap on the same image clears the checkmark, hides the button and empties
        // selectedImage.
        assertTrue(AppRun.waitFor { hit.checkmark.visibility == View.GONE && use.visibility == View.GONE && search!!.selectedImage.value == null })
        hit.image.performClick()
        val picked = search!!.selectedImage.value!!
        assertEquals(expected.getJSONObject(0).getString("id"), picked.id)
        use.performClick()
        // Using the selection sets the scene's override image URL to the result's largeUrl.
        assertTrue(AppRun.waitFor { create.editedAmbience?.graphics?.overrideUrl == expected.getJSONObject(0).getString("largeUrl") })
    }
}

@RunWith(RobolectricTestRunner::class)
class SearchRequeryTest {
    /** Q1: a query typed while the previous query's results are on their way shows its own results only. */
    @Test
    fun newQueryDropsResultsOfThePreviousOne() {
        val main = startSearchMain(false)
        val list = main.searchTab()
        assertTrue(list.shows("lists/popular?pageSize=80"))
        fun search(q: String) = main.deliver(Intent(Intent.ACTION_SEARCH).setClass(main, MainActivity::class.java).putExtra(SearchManager.QUERY, q))
        search("rain")
        // the fetch for "rain" ends while its main-thread part waits for the looper
        repeat(500) { if (AmbienceRepository.instance!!.searchCache["null/rain"].isNullOrEmpty()) Thread.sleep(10) }
        Thread.sleep(200)
        search("forest")
        assertTrue(list.shows("search/scenes?q=forest&pageSize=80"))
        // The result count plus the header has to match exactly, so no row from the first query
        // may remain.
        assertEquals(titles("search/scenes?q=forest&pageSize=80").size + 1, list.adapter!!.itemCount)
    }
}
