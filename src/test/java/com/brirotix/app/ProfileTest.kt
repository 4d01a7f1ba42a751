package com.brirotix.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.NavHostFragment
import app.core.BugReport
import app.data.UserRepository
import app.ui.fragment.AmbienceFragment
import app.ui.fragment.ContactFragment
import app.ui.fragment.CreditsFragment
import app.ui.fragment.MessageDialogFragment
import app.ui.fragment.NavigationFragment
import app.ui.fragment.ProfileEditFragment
import app.ui.fragment.SettingsFragment
import app.ui.fragment.SocialFragment
import app.ui.fragment.UserFragment
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.fragment.HomeFragment
import com.brirotix.app.ui.fragment.ProfileFragment
import com.brirotix.app.ui.list.CardScrollList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu

private val app get() = RuntimeEnvironment.getApplication()

private fun me() = http("GET", "me", token = login("alice"))
private fun following() = http("GET", "me/following", token = login("alice")).getJSONArray("items").toString()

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
private fun Fragment.followers() = requireView().findViewById<CardScrollList>(R.id.followers).users.map { it.name }
/** Taps the row of the screen's list that shows [name], once the screen has finished opening. */
private fun NavigationFragment.row(name: String) {
    await { !navigationDisabled }
    val l = requireView().findViewById<ViewGroup>(R.id.list)
    (0 until l.childCount).map { l.getChildAt(it) }.first { name in it.texts() }.performClick()
}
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
    await { main.section() is ProfileFragment && "Alice Rivers" in shown() && !top()!!.navigationDisabled }
    return main to main.section() as ProfileFragment
}

/** Picks [id] of the screen's menu (the profile header's, the scene's), as the popup's item click does. */
private fun menu(screen: Fragment, id: Int) {
    screen.click(R.id.menuButton)
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    popup.menu.performIdentifierAction(id, 0)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // a tall screen: every row of the lists is laid out
class ProfileTest {
    /** U1: header, stats, own scenes and favourites tabs; pull to refresh reloads them. */
    @Test
    fun profileTabShowsHeaderTabsAndRefreshes() {
        val (_, profile) = openProfile()
        await { profile.text(R.id.textNbFollowers) == "3" && profile.text(R.id.textNbFollowing) == "2" &&
            listOf("Rainy cabin", "Expedition camp", "Deep ocean calm").all { it in shown() } }
        profile.click(R.id.rightTabSensor)
        await { "Thunder night" in shown() && "Night meadow" in shown() && "Rainy cabin" !in shown() }
        // meanwhile on another device: dev unfollows alice, alice adds a favourite
        http("DELETE", "users/1/follow", token = login("dev"))
        http("POST", "scenes/2/favorite", token = login("alice"))
        profile.onRefresh()
        await { profile.text(R.id.textNbFollowers) == "2" && "Seaside morning" in shown() }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProfileUserTest {
    /** U2: another user's screen; a private list shows its notice; follow/unfollow reach the server, reverted on failure. */
    @Test
    fun otherUserScreenAndFollow() {
        val (main, profile) = openProfile()
        profile.click(R.id.sensorFollow)
        await { top() is SocialFragment && "Bruno Stein" in shown() }
        top()!!.row("Bruno Stein")
        await { top() is UserFragment && "Seaside morning" in shown() && "Alice Rivers" in top()!!.followers() }
        val bruno = top()!!
        bruno.click(R.id.followedButton)
        await { "Bruno Stein" !in following() && bruno.followers() == listOf("Chloe Martin") }
        bruno.click(R.id.followedButton)
        await { "Bruno Stein" in following() && "Alice Rivers" in bruno.followers() }
        main.onBackPressedDispatcher.onBackPressed()
        await { top() is SocialFragment }
        top()!!.row("Chloe Martin")
        await { top() is UserFragment && "Chloe Martin" in shown() && "Night meadow" in shown() }
        val chloe = top()!!
        chloe.click(R.id.rightTabSensor)
        await { app.getString(R.string.this_is_private) in shown() && "Night meadow" !in shown() }
        AppRun.server() // the server forgets the app's token: the next toggle fails and is taken back
        val followed = chloe.requireView().findViewById<View>(R.id.followedButton)
        chloe.click(R.id.followedButton)
        await { UserRepository.instance.getById(3)!!.followToggled && followed.alpha == 1f } // unfollowed at the tap, followed again after the failure
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProfileSocialTest {
    /** U3: the social screen lists followers and following. */
    @Test
    fun socialScreenListsFollowersAndFollowing() {
        val (_, profile) = openProfile()
        profile.click(R.id.sensorFollow)
        await { top() is SocialFragment && listOf("Bruno Stein", "Chloe Martin", "Dev Patel").all { it in shown() } }
        top()!!.click(R.id.rightTabSensor)
        await { "Dev Patel" !in shown() && "Bruno Stein" in shown() && "Chloe Martin" in shown() }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProfileCreditsTest {
    /** U7: a scene's credits list, from the scene screen's menu. */
    @Test
    fun creditsListOfAScene() {
        val (_, profile) = openProfile()
        profile.click(R.id.rightTabSensor)
        await { "Thunder night" in shown() }
        profile.row("Thunder night")
        await { (top() as? AmbienceFragment)?.let { it.isReady && !it.navigationDisabled } == true }
        menu(top()!!, R.id.item_credits)
        await { top() is CreditsFragment && shown().any { "Rain on leaves" in it && "Ines Ocampo" in it } }
    }
}

@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    /** U4: a name of four characters or more is saved and shown; a shorter one is refused. */
    @Test
    fun profileEditSavesAValidName() {
        val (_, profile) = openProfile()
        menu(profile, R.id.item_edit_profile)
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
        menu(profile, R.id.item_settings)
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
        menu(profile, R.id.item_contact)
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProfileSocialPrivateTest {
    /** U3: another user's private lists keep their notice on both tabs; the rows reported changed add up to those shown. */
    @Test
    fun privateListsKeepTheirNoticeOnBothTabs() {
        val (_, profile) = openProfile()
        profile.click(R.id.sensorFollow)
        await { top() is SocialFragment && "Chloe Martin" in shown() }
        top()!!.row("Chloe Martin")
        await { top() is UserFragment && "Night meadow" in shown() && !top()!!.navigationDisabled }
        top()!!.click(R.id.sensorFollow)
        await { top() is SocialFragment && app.getString(R.string.this_is_private) in shown() && !top()!!.navigationDisabled }
        val adapter = top()!!.requireView().findViewById<RecyclerView>(R.id.list).adapter!!
        var rows = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(start: Int, count: Int) { rows -= count }
            override fun onItemRangeInserted(start: Int, count: Int) { rows += count }
        })
        top()!!.click(R.id.rightTabSensor)
        assertEquals(adapter.itemCount, rows)
        await { app.getString(R.string.this_is_private) in shown() }
    }
}
