/*
 * Keeps the notification feed in one shared instance. loadMore walks back through time in 120-day
 * windows ending at endTime and appends each window. updateNotifications refetches everything from
 * endTime up to a day ahead and replaces the list. Both suspend on the IO dispatcher until the
 * response arrives, then publish the items and the unread count through companion LiveData. reset
 * clears the state and starts a full load.
 */
package app.data

import android.util.Log
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import app.net.CronetClient
import app.core.Utils

class NotificationsRepository {
    var items: Array<NotificationMessage> = emptyArray()
    var readDate = AppPreferences.instance!!.preferences.getInt("notifsReadDate", 0)
    /**
     * Upper bound, in epoch seconds, of the next window that loadMore asks for. It starts one day
     * ahead of now, so a now of 1,000,000 gives 1,086,400.
     */
    var endTime = ((System.currentTimeMillis() / 1000) + (60 * 60 * 24)).toInt()
    var endReached: Boolean = false
    var loading: Boolean = false

    fun loadMore(loadAll: Boolean) {
        if (loading || endReached)
            return
        // Without a signed-in user, only a loadAll call goes on to make the request.
        if (UserRepository.currentUser == null && !loadAll)
            return
        loading = true
        CoroutineScope(Dispatchers.IO).launch {
            // Start of a 120-day window, 10,368,000 seconds before endTime.
            val endme = endTime - (60 * 60 * 24 * 120)
            val url = "me/feed?dateFrom=" + Utils.formatDate(endme) + "&dateTo=" + Utils.formatDate(
                endTime
            ) + "&pageSize=1000000"
            val result = suspendCoroutine<JSONObject?> { c -> CronetClient.instance?.getString(Api.instance!!.buildUrl(url), 0, true, JsonParseCallback(c)) }
            // Cleared before the recursive call below so the guard lets it run, and on a failed
            // request so later loads are not blocked.
            loading = false
            result?.takeIf { it.has("items") }?.let {
                val user = UserRepository.currentUser
                if (user != null) {
                    // Moved back only once the page has come, so a failed one is asked for again.
                    endTime = endme
                    val newNotifs = it.getJSONArray("items")
                    val newNotifs2 = Array(newNotifs.length()) { i ->
                        NotificationMessage.parse(
                            newNotifs.getJSONObject(i)
                        )!!
                    }
                    // Each window is older than the last, so it is placed after the items already
                    // held.
                    items = arrayOf(*items, *newNotifs2)
                    val unreadCount = countUnread()
                    notificationsLiveData.postValue(items)
                    // Paging stops once the window start reaches the user's memberSinceEpoch.
                    endReached =
                        (endTime <= user.memberSinceEpoch)

                    // Paging goes on during a full load while countUnread counts every held item.
                    // It also goes on while fewer than pageLimit items are held; pageLimit stays 0
                    // until reset sets it to 20.
                    if (!endReached && ((loadAll && unreadCount == items.size) || (items.size < pageLimit)))
                        loadMore(true)
                }
            }
        }
    }

    fun countUnread(): Int {
        // Counts the items whose recent flag is false and posts that number, so callers get it as
        // a return value and through the LiveData.
        val count = items.filter { !it.recent  }.count()
        countLiveData.postValue(count)
        return count
    }

    companion object {

        val notificationsLiveData: MutableLiveData<Array<NotificationMessage>> = MutableLiveData()
        val countLiveData: MutableLiveData<Int> = MutableLiveData<Int>().apply { postValue(0) }
        var pageLimit = 0
        private var instance: NotificationsRepository? = null
        fun getInstance(): NotificationsRepository {
            if (instance == null) {
                instance = NotificationsRepository()
                notificationsLiveData.postValue(instance!!.items)
            }
            return instance!!
        }

        fun reset() {
            getInstance().items = emptyArray()
            getInstance().endTime = ((System.currentTimeMillis() / 1000) + (60 * 60 * 24)).toInt()
            getInstance().endReached = false
            notificationsLiveData.postValue(getInstance().items)
            pageLimit = 20
            getInstance().loadMore(true)
        }

        fun updateNotifications() {
            val notifState = getInstance()

            if (UserRepository.currentUser == null)
                return

            Log.d(null, "updating notifications, before = ${notifState.items.size}")
            // The flag is set without being checked, so this runs even during a loadMore, and it
            // blocks new loadMore calls until it finishes.
            notifState.loading = true

            CoroutineScope(Dispatchers.IO).launch {
                val url =
                    "me/feed?dateFrom=" + Utils.formatDate(notifState.endTime) + "&dateTo=" + Utils.formatDate(
                        Utils.currentTimeSeconds() + (60 * 60 * 24)
                    ) + "&pageSize=1000000"

                val result = suspendCoroutine<JSONObject?> { c -> CronetClient.instance?.getString(Api.instance!!.buildUrl(url), 0, true, JsonParseCallback(c)) }

                result?.takeIf { it.has("items") }?.let {
                    if (UserRepository.currentUser != null) {
                        val notif = it.getJSONArray("items")
                        notifState.items =
                            Array(notif.length()) { i -> NotificationMessage.parse(notif.getJSONObject(i))!! }
                        Log.d(null, "updating notifications, after = ${notif.length()}")
                        notifState.countUnread()
                        notificationsLiveData.postValue(notifState.items)
                    }
                }
                notifState.loading = false
            }
        }
    }
}
