package com.brirotix.app

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.platform.app.InstrumentationRegistry
import app.data.NotificationStore
import app.ui.holder.NotificationHolder
import app.ui.fragment.NotificationFragment
import app.ui.fragment.UserFragment
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.fragment.NotificationsFragment
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private val app get() = RuntimeEnvironment.getApplication()

/** From the launcher as alice (token saved by an earlier login), then the Notifications tab. */
private fun openNotifications(seed: () -> Unit = {}): Pair<MainActivity, RecyclerView> {
    AppRun.server()
    seed()
    app.getSharedPreferences(app.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
        .putString("loginType", "email").putString("accessToken", login("alice")).commit()
    AppRun.startProcess()
    val main = AppRun.launch(StartActivity::class.java, AppRun.launcherIntent()) as MainActivity
    assertTrue(AppRun.waitFor { BrirotixNavigation.fragment != null && main.navigation.getBadge(R.id.notifications)?.number ?: 0 > 0 })
    main.findViewById<View>(R.id.notifications).performClick()
    assertTrue(AppRun.waitFor { BrirotixNavigation.fragment is NotificationsFragment })
    val list = BrirotixNavigation.fragment!!.requireView().findViewById<RecyclerView>(R.id.list)
    assertTrue(AppRun.waitFor { (list.adapter?.itemCount ?: 0) > 6 })
    return main to list
}

private fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The rows' texts, scrolling through the list. */
private fun RecyclerView.rows(): Map<Int, String> {
    val seen = sortedMapOf<Int, String>()
    var pos = 0
    while (pos < adapter!!.itemCount) {
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(pos, 0)
        laidOut(pos)
        for (i in 0 until childCount) getChildAt(i).let { seen[getChildAdapterPosition(it)] = it.texts().joinToString(" ") }
        pos += 3
    }
    return seen
}

private fun Any.field(name: String) = javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(this)

/** The tokens the stand-in server holds per user (it has no GET for me/fcm). */
private fun fcmOnServer() = AppRun.field("server")!!.field("api")!!.field("fcm") as Map<*, *>

/** The stand-in server's news, newest first (it has no way to post news). */
@Suppress("UNCHECKED_CAST")
private fun newsOnServer() = AppRun.field("server")!!.field("api")!!.field("news") as MutableList<JSONObject>

private fun news(text: String, agoHours: Long) = JSONObject(mapOf("type" to "NEWS", "title" to text, "short" to text, "long" to text,
    "image" to "news1", "url" to "https://home.example/news/x", "button" to "Go", "createdMs" to System.currentTimeMillis() - agoHours * 3_600_000))

private fun push(type: String, payload: String) = Robolectric.setupService(BrirotixMessagingService::class.java)
    .onMessageReceived(RemoteMessage.Builder("1@fcm.googleapis.com").addData("type", type).addData("payload", payload).build())

/** N1: the tab lists news and alice's feed, opening it clears the badge, a news row opens its detail. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTabTest {
    @Test
    fun tabListsNewsAndFeedClearsBadgeAndOpensNews() {
        val (main, list) = openNotifications()
        assertTrue(AppRun.waitFor { main.navigation.getBadge(R.id.notifications)?.let { !it.isVisible || it.number == 0 } ?: true })
        val rows = list.rows()
        assertTrue(rows.toString(), rows.values.any { "Ten new nature sounds" in it } && rows.values.any { "Bruno Stein" in it } && rows.values.any { "Dev Patel" in it })
        list.scrollToPosition(0)
        list.laidOut(1).performClick()
        assertTrue(AppRun.waitFor { BrirotixNavigation.fragment is NotificationFragment && BrirotixNavigation.fragment!!.requireView().texts().containsAll(listOf("New sounds", "Listen")) })
        BrirotixNavigation.fragment!!.requireView().findViewById<View>(R.id.notifButton).performClick()
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.dataString == "https://home.example/news/1" })
    }
}

/** N1: the news view pages further news when scrolled; pull to refresh reloads news and feed. */
@RunWith(RobolectricTestRunner::class)
class NotificationsNewsTest {
    @Test
    fun newsPagesWhenScrolledAndPullToRefreshReloads() {
        val (_, list) = openNotifications {
            // 40 more news, read (read date 400 h back), so the start loads one page only
            for (i in 0 until 40) newsOnServer().add(news("Old news $i", 1000L + i))
            app.getSharedPreferences(app.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
                .putInt("notifsReadDate", (System.currentTimeMillis() / 1000 - 400 * 3600).toInt()).commit()
        }
        list.laidOut(4).performClick() // show more: the news only
        assertTrue(AppRun.waitFor { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 46 })
        assertTrue(list.laidOut(45).texts().contains("Old news 39"))

        newsOnServer().add(0, news("Fresh news", 0))
        val bruno = login("bruno")
        http("DELETE", "users/1/follow", token = bruno); http("POST", "users/1/follow", token = bruno)
        val feed = http("GET", "me/feed?dateFrom=2000-01-01&dateTo=2100-01-01&pageSize=100", token = login("alice")).getJSONArray("items").length()
        val swipe = BrirotixNavigation.fragment!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        val old = list.adapter
        (swipe.field("mListener") as SwipeRefreshLayout.OnRefreshListener).onRefresh() // as the pull gesture ends
        assertTrue(AppRun.waitFor { list.adapter !== old && list.adapter?.itemCount == 6 + feed })
        val rows = list.rows()
        assertTrue(rows.toString(), "Fresh news" in rows[1]!! && "Bruno Stein" in rows[6]!! && !swipe.isRefreshing)
    }
}

/** N1: a news update that no longer holds the first news shown (withdrawn meanwhile) shows the new list. */
@RunWith(RobolectricTestRunner::class)
class NotificationsNewsWithdrawnTest {
    @Test
    fun updateWithoutTheFirstShownNewsShowsTheNewList() {
        val (_, list) = openNotifications()
        assertTrue(AppRun.waitFor { list.findViewHolderForAdapterPosition(1)?.itemView?.texts()?.contains("Ten new nature sounds") == true })
        newsOnServer()[0] = news("Fresh news", 0)
        push("CONTENT_NEW", "{}") // while the app runs: the news are loaded again
        assertTrue(AppRun.waitFor { list.findViewHolderForAdapterPosition(1)?.itemView?.texts()?.contains("Fresh news") == true })
    }
}

/** N2: a push while the app runs reloads the feed; in the background it is stored and the alarm set; a new token goes to me/fcm. */
@RunWith(RobolectricTestRunner::class)
class NotificationsPushTest {
    @Test
    fun pushRefreshesOrStoresAndTokenIsSent() {
        val (main, list) = openNotifications()
        val before = list.adapter!!.itemCount
        val bruno = login("bruno")
        http("DELETE", "users/1/follow", token = bruno); http("POST", "users/1/follow", token = bruno)
        push("FOLLOWER", """{"follower":{"user_id":2,"name":"Bruno Stein","photo":""}}""")
        assertTrue(AppRun.waitFor { list.adapter!!.itemCount == before + 1 })

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        push("FOLLOWER", """{"follower":{"user_id":2,"name":"Bruno Stein","photo":""}}""")
        val store = NotificationStore(app)
        assertEquals(1, store.notifications.size)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        Robolectric.setupService(BrirotixMessagingService::class.java).onNewToken("fcm-token-1")
        assertTrue(AppRun.waitFor { fcmOnServer()[1]?.toString()?.contains("fcm-token-1") == true })
    }
}

/** N3: the alarm posts one notification per stored push and a summary; a tap opens the linked screen; the store is emptied. */
@RunWith(RobolectricTestRunner::class)
class NotificationsAlarmTest {
    @Test
    fun alarmPostsNotificationsAndTapOpensUser() {
        val (main, _) = openNotifications()
        val feed = http("GET", "me/feed?dateFrom=2000-01-01&dateTo=2100-01-01&pageSize=100", token = login("alice")).getJSONArray("items")
        fun data(type: String) = (0 until feed.length()).map { feed.getJSONObject(it) }.first { it.getString("type") == type }.getJSONObject("data").toString()
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        push("LIKE", data("LIKE"))
        push("FOLLOWER", data("FOLLOWER"))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        NotificationAlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(3, posted.size)
        assertEquals(1, posted.count { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 })
        assertEquals(0, NotificationStore(app).notifications.size)
        val follower = posted.first { "Dev Patel" in it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString() }
        val tap = shadowOf(follower.contentIntent).savedIntent
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        Robolectric.buildActivity(StartActivity::class.java, tap).setup()
        assertTrue(AppRun.waitFor { (BrirotixNavigation.fragment as? UserFragment)?.let { "Dev Patel" in it.requireView().texts() } == true })
    }
}

/** N1: a longer feed that no longer holds the first notification shown (its scene deleted meanwhile) shows the new feed. */
@RunWith(RobolectricTestRunner::class)
class NotificationsFeedFirstGoneTest {
    @Test
    fun longerFeedWithoutTheFirstShownItemShowsTheNewFeed() {
        val (_, list) = openNotifications()
        val before = list.adapter!!.itemCount
        val bruno = login("bruno")
        http("DELETE", "me/scenes/4", token = bruno) // alice's newest feed item goes with its scene
        http("DELETE", "users/1/follow", token = bruno); http("POST", "users/1/follow", token = bruno)
        http("DELETE", "scenes/7/favorite", token = bruno); http("POST", "scenes/7/favorite", token = bruno)
        push("FOLLOWER", """{"follower":{"user_id":2,"name":"Bruno Stein","photo":""}}""")
        assertTrue(AppRun.waitFor { list.adapter!!.itemCount == before + 1 })
        val rows = list.rows()
        assertTrue(rows.toString(), "Bruno Stein" in rows[6]!! && rows.values.none { "Forest study" in it })
    }
}

/** N1: news withdrawn while three or fewer are shown: the rows below the news move up. */
@RunWith(RobolectricTestRunner::class)
class NotificationsNewsShrinkTest {
    @Test
    fun withdrawnNewsLeaveTheCappedRows() {
        val (_, list) = openNotifications { newsOnServer().subList(3, 5).clear() }
        for (left in listOf(2, 1)) {
            newsOnServer().removeAt(left)
            push("CONTENT_NEW", "{}")
            assertTrue("$left", AppRun.waitFor { list.findViewHolderForAdapterPosition(left + 2)?.itemView?.texts()?.contains(app.getString(R.string.notifs_notifications)) == true })
        }
    }
}

/** N1: unread rows each draw their own background (a Drawable keeps one size and one view to redraw). */
@RunWith(RobolectricTestRunner::class)
class NotificationsUnreadRowsTest {
    @Test
    fun unreadRowsDrawTheirOwnBackground() {
        val (_, list) = openNotifications()
        newsOnServer().add(0, news("Fresh news", 0))
        newsOnServer().add(0, news("Fresh sounds", 0))
        push("CONTENT_NEW", "{}") // while the app runs: the news are loaded again, the new ones unread
        assertTrue(AppRun.waitFor { list.findViewHolderForAdapterPosition(2)?.itemView?.texts()?.contains("Fresh news") == true })
        val unread = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { list.getChildViewHolder(it) is NotificationHolder && it.background != null }
        assertTrue(unread.size > 1)
        assertTrue(unread.all { it.background.callback === it })
    }
}
