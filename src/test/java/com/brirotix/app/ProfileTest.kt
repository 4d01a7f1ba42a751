package com.brirotix.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.core.BugReport
import app.ui.fragment.ContactFragment
import app.ui.fragment.MessageDialogFragment
import app.ui.fragment.ProfileEditFragment
import app.ui.fragment.SettingsFragment
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.fragment.HomeFragment
import com.brirotix.app.ui.fragment.ProfileFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

private val app get() = RuntimeEnvironment.getApplication()

/** A call to the stand-in server as another client (another device of the same users) makes it. */
private fun http(method: String, path: String, body: String = "", token: String? = null): JSONObject {
    val b = HttpRequest.newBuilder(URI(app.getString(R.string.api_url_base) + path))
        .method(method, if (body.isEmpty()) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body))
        .header("Content-Type", if (body.startsWith("{")) "application/json" else "application/x-www-form-urlencoded")
    if (token != null) b.header("Authorization", "Bearer $token")
    val client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
    return JSONObject(client.send(b.build(), HttpResponse.BodyHandlers.ofString()).body().ifEmpty { "{}" })
}

private fun login(user: String) = http("POST", "auth/token/login", "username=$user%40example.com&password=$user-pass").getString("accessToken")
private fun me() = http("GET", "me", token = login("alice"))

/** Waits for [done]; on failure tells what the screen shows. */
private fun await(done: () -> Boolean) = assertTrue("top ${top()} shows ${shown()}", AppRun.waitFor(done = done))

private fun top() = BrirotixNavigation.fragment
private fun MainActivity.section(): Fragment? =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

private fun View.texts(): List<String> = when {
    this is TextView -> listOf(text.toString())
    this is ViewGroup && isShown -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
private fun shown(): List<String> = top()?.view?.texts() ?: emptyList()
private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

/** From the launcher, as alice with a token saved by an earlier e-mail sign-in, to Home. */
private fun startProfileMain(): MainActivity {
    ShadowLog.stream = System.out
    AppRun.server()
    app.getSharedPreferences(app.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
        .putString("loginType", "email").putString("accessToken", login("alice")).commit()
    AppRun.startProcess()
    val main = AppRun.launch(StartActivity::class.java, AppRun.launcherIntent()) as MainActivity
    await { main.section() is HomeFragment && top() != null }
    return main
}

/** Home, then the Profile tab with alice's header loaded. */
private fun openProfile(): Pair<MainActivity, ProfileFragment> {
    val main = startProfileMain()
    main.navigation.findViewById<View>(R.id.profile).performClick()
    await { main.section() is ProfileFragment && "Alice Rivers" in shown() }
    return main to main.section() as ProfileFragment
}

/** Picks [id] of the profile header's menu, as the popup's item click does. */
private fun profileMenu(profile: ProfileFragment, id: Int) {
    profile.click(R.id.menuButton)
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    popup.menu.performIdentifierAction(id, 0)
}

@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    /** U4: a name of four characters or more is saved and shown; a shorter one is refused. */
    @Test
    fun profileEditSavesAValidName() {
        val (_, profile) = openProfile()
        profileMenu(profile, R.id.item_edit_profile)
        await { top() is ProfileEditFragment }
        val edit = top()!!
        edit.requireView().findViewById<TextView>(R.id.editName).text = "Ali"
        edit.click(R.id.saveButton)
        AppRun.waitFor(500) { false }
        assertTrue(top() is ProfileEditFragment)
        edit.requireView().findViewById<TextView>(R.id.editName).text = "Alix"
        edit.click(R.id.saveButton)
        await { top() is ProfileFragment && "Alix" in shown() && me().getString("name") == "Alix" }
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {
    /** U5: settings switches and privacy are saved on leaving; only the changed groups are sent. */
    @Test
    fun settingsSaveOnlyWhatChanged() {
        val (main, profile) = openProfile()
        profileMenu(profile, R.id.item_settings)
        await { top() is SettingsFragment }
        val settings = top()!!
        // meanwhile another device changes the announcements: an unchanged group must not overwrite it
        http("PATCH", "me", """{"announcements":["SURVEY"]}""", login("alice"))
        settings.click(R.id.switchNotif2Choice1)
        settings.requireView().findViewById<Spinner>(R.id.spinnerSocialChoice).setSelection(1)
        main.onBackPressedDispatcher.onBackPressed()
        await { me().getJSONArray("notifications").toString() == """["LIKE","METRIC"]""" }
        assertEquals("private", me().getJSONObject("settings").getJSONObject("privacy").getString("social"))
        assertEquals(JSONArray(listOf("SURVEY")).toString(), me().getJSONArray("announcements").toString())
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileContactTest {
    /** U6: the contact form sends only with a valid e-mail and a long enough message; a crash's bug report is sent. */
    @Test
    fun contactFormAndBugReport() {
        val (_, profile) = openProfile()
        val contacts = AppRun.server().let { s -> s.javaClass.getDeclaredField("api").apply { isAccessible = true }.get(s) }
            .let { a -> a.javaClass.getDeclaredField("contacts").apply { isAccessible = true }.get(a) as List<*> }
        profileMenu(profile, R.id.item_contact)
        await { top() is ContactFragment }
        val contact = top()!!
        val email = contact.requireView().findViewById<TextView>(R.id.emailEdit)
        val message = contact.requireView().findViewById<TextView>(R.id.messageEdit)
        assertEquals("alice@example.com", email.text.toString())
        message.text = "Too short"
        contact.click(R.id.sendButton)
        email.text = "not-an-email"
        message.text = "The rain track crackles."
        contact.click(R.id.sendButton)
        AppRun.waitFor(500) { false }
        assertEquals(0, contacts.size)
        email.text = "alice@example.com"
        contact.click(R.id.sendButton)
        await { contacts.size == 1 }
        assertTrue(contacts[0].toString().contains("The rain track crackles."))
        await { top() is MessageDialogFragment }
        top()!!.click(R.id.positiveButton)
        BugReport("Could not find a free synthesizer.").promptAndPost()
        await { top() is MessageDialogFragment && top()!!.view?.findViewById<View>(R.id.positiveButton) != null }
        top()!!.click(R.id.positiveButton)
        await { contacts.size == 2 && contacts[1].toString().contains("free synthesizer") }
    }
}

