package com.brirotix.app

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import app.data.MtCategoryRepository
import app.ui.fragment.CategoriesFragment
import app.ui.fragment.CategoryFragment
import app.ui.fragment.MtOptionsFragment
import app.ui.holder.MtCategoryViewHolder
import app.ui.holder.MtSubcategoryViewHolder
import com.brirotix.app.ui.main.TrackList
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

@RunWith(RobolectricTestRunner::class)
class CreateTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var token = ""
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    private fun api(method: String, path: String, body: String? = null, form: Boolean = false): JSONObject {
        val c = URL(app.getString(R.string.api_url_base) + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (token.isNotEmpty()) c.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", if (form) "application/x-www-form-urlencoded" else "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** The app is closed after each test (its activities destroyed), as the next one starts it again. */
    @After
    fun close() {
        controllers.asReversed().forEach { it.pause().stop().destroy() }
        controllers.clear()
    }

    /** The launcher, following started activities (as AppRun.launch), keeping the controllers. */
    private fun launcher(): MainActivity {
        var c: ActivityController<out Activity> = Robolectric.buildActivity(StartActivity::class.java, AppRun.launcherIntent()).setup()
        controllers += c
        while (true) {
            AppRun.waitFor(3_000) { shadowOf(c.get()).peekNextStartedActivity() != null }
            val next: Intent = shadowOf(c.get()).nextStartedActivity ?: return c.get() as MainActivity
            c = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
            controllers += c
        }
    }

    /** Alice signed in earlier (her token saved, as the app keeps it), then the app starts. */
    private fun signedIn(): MainActivity {
        AppRun.server()
        token = api("POST", "auth/token/login", "username=alice%40example.com&password=alice-pass", true).getString("accessToken")
        AppRun.startProcess()
        AppPreferences.instance!!.preferences.edit().clear().putString("loginType", "email").putString("accessToken", token).commit()
        return launcher()
    }

    private fun MainActivity.shown(): Fragment? =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    private fun MainActivity.openCreate(): CreateFragment {
        findViewById<View>(R.id.create).performClick()
        AppRun.waitFor(5_000) { shown() is CreateFragment }
        return shown() as CreateFragment
    }

    private fun <T : View> views(root: View, cls: Class<T>): List<T> =
        (if (cls.isInstance(root)) listOf(cls.cast(root)!!) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), cls) } } ?: emptyList())

    private inline fun <reified H> holders(root: View): List<H> =
        views(root, RecyclerView::class.java).flatMap { rv -> (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) } }.filterIsInstance<H>()

    private inline fun <reified F : Fragment> Fragment.child(): F? {
        var f: F? = null
        AppRun.waitFor(3_000) { f = childFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.view != null }; f != null }
        return f
    }

    private fun sounds(cf: CreateFragment) {
        AppRun.waitFor(5_000) { cf.addSoundButton?.visibility == View.VISIBLE }
        cf.addSoundButton!!.performClick()
        val cats = cf.child<CategoriesFragment>()!!
        var cat: MtCategoryViewHolder? = null
        AppRun.waitFor(3_000) { cat = holders<MtCategoryViewHolder>(cats.requireView()).firstOrNull { it.category?.prefix == "Nature" }; cat != null }
        cat!!.itemView.performClick()
        val sub = cats.child<CategoryFragment>()!!
        var rain: MtSubcategoryViewHolder? = null
        AppRun.waitFor(3_000) { rain = holders<MtSubcategoryViewHolder>(sub.requireView()).firstOrNull { it.subcategory?.prefix == "Rain" }; rain != null }
        rain!!.playPauseButton.performClick()
        assertTrue("preview", AppRun.waitFor(8_000) { MasterTrack.nameFor(rain!!.subcategory!!.tags[0]) == "Playing" })
        rain!!.checkBox.performClick()
        holders<MtSubcategoryViewHolder>(sub.requireView()).first { it.subcategory?.prefix == "Water" }.checkBox.performClick()
        (sub.requireView() as ViewGroup).getChildAt(3).performClick()
        AppRun.waitFor(8_000) { cf.editedAmbience?.tracks?.let { t -> t.size == 2 && t.none { it == AmbienceTrack.DEFAULT } } == true }
    }

    @Test
    fun c2_addSounds() {
        ShadowStatFs.registerStats(File(app.getExternalFilesDir(null), "samples"), 100_000, 50_000, 50_000)
        val cf = signedIn().openCreate()
        sounds(cf)
        assertEquals(listOf("Light rain", "Mountain stream"), cf.editedAmbience!!.tracks!!.map { it.title })
    }

    @Test
    fun c7_missingData() {
        val cf = signedIn().openCreate()
        cf.requireView().findViewById<View>(R.id.saveButton).performClick()
        val d = cf.child<MessageDialogFragment>()
        assertTrue(views(d!!.requireView(), TextView::class.java).any { it.text.toString() == app.getString(R.string.ambiance_missing_data) })
    }

    @Test
    fun c8_clear() {
        val cf = signedIn().openCreate()
        val title = cf.requireView().findViewById<EditText>(R.id.editTitle)
        title.setText("To be cleared")
        cf.requireView().findViewById<View>(R.id.menuButton).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.item_clear))
        AppRun.waitFor(500) { false }
        assertEquals("", cf.requireView().findViewById<EditText>(R.id.editTitle).text.toString())
    }

    @Test
    fun c1_newScene_draftRestored() {
        val main = signedIn()
        val cf = main.openCreate()
        assertEquals("", cf.requireView().findViewById<EditText>(R.id.editTitle).text.toString())
        cf.requireView().findViewById<EditText>(R.id.editTitle).setText("Draft title")
        main.findViewById<View>(R.id.home).performClick()
        AppRun.waitFor(2_000) { main.shown() !is CreateFragment }
        close() // the app is closed and started again from the launcher
        AppRun.startProcess()
        val cf2 = launcher().openCreate()
        cf2.child<RestoreQuestionFragment>()!!.requireView().findViewById<View>(R.id.submitButton).performClick()
        AppRun.waitFor(1_000) { false }
        assertEquals("Draft title", cf2.requireView().findViewById<EditText>(R.id.editTitle).text.toString())
    }
}
