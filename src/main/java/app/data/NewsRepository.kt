/*
 * Loads announcements page by page, appending each page to items and publishing the items, plus
 * the count of items not marked recent, through the companion's LiveData. loading and endReached
 * gate loadMore, so no new request starts while one is pending or after the last page.
 * nextPageToken carries the paging position between calls. reset and onNewsUpdate clear the paging
 * state, and onNewsUpdate hands the reload to NewsUpdateJob. getInstance lazily creates the one
 * shared repository.
 */
package app.data

import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.net.CronetClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NewsRepository {
  fun loadMore(autoLoadMore: Boolean) {
    if (loading || endReached) {
      return
    }

    loading = true

    CoroutineScope(Dispatchers.IO).launch {
      // The first page has an empty token, so no pageToken parameter is added.
      val urlString =
        Api.instance!!.buildUrl(
          "announcements?pageSize=20" +
            if (nextPageToken.isNotEmpty()) "&pageToken=$nextPageToken" else ""
        )

      val resultJson = suspendCoroutine<JSONObject?> { continuation ->
        CronetClient.instance?.getString(urlString, 0, true) { result: String? ->
          continuation.resume(
            try {
              if (result == null || result.isBlank()) null else JSONObject(result)
            } catch (e: Exception) {
              // A body that is not JSON counts as a failed request.
              null
            }
          )
        }
      }
      // Cleared on a failed request too, so later loads are not blocked.
      loading = false

      if (resultJson != null) {
        nextPageToken = resultJson.optString("nextPageToken", "")

        val itemsJson = resultJson.getJSONArray("items")

        val newItems = Array(itemsJson.length()) {
          // Every item must parse; a null from parse throws here.
          NotificationMessage.parse(itemsJson.getJSONObject(it))!!
        }

        // The last page is recognised only when the token is the literal text "null".
        endReached = "null" == nextPageToken

        // Update the items array
        items += newItems

        // Update unread count and trigger UI update
        var unreadCount = 0
        for (item in items) {
          // Items whose recent flag is false count as unread.
          if (!item.recent) unreadCount++
        }

        newsItemsLiveData.postValue(items)
        unreadCountLiveData.postValue(unreadCount)

        if (!endReached && autoLoadMore) {
          // Auto-loading continues only while every loaded item is unread: 20 of 20 fetches the
          // next page, but 19 of 20 stops.
          if (unreadCount == items.size)
            // loading was already cleared, so this call passes the guard.
            loadMore(true)
        }
      }
    }
  }

  fun updateUnreadCount() {
    unreadCountLiveData.postValue(items.filter { !it.recent }.size)
  }

  var loading = false
  var endReached = false
  var items = arrayOf<NotificationMessage>()
  var nextPageToken = ""
  /**
   * Requires AppPreferences.instance to be set; the stored value defaults to 0.
   */
  var lastReadDate = AppPreferences.instance!!.preferences.getInt("notifsReadDate", 0)

  companion object {
    @JvmField var instance: NewsRepository? = null

    val newsItemsLiveData = MutableLiveData<Array<NotificationMessage>>()
    val unreadCountLiveData = MutableLiveData<Int>(0)

    fun getInstance(): NewsRepository {
      if (instance == null) {
        val new = NewsRepository()
        instance = new
        // Publishes the initial empty array so observers start with a value.
        newsItemsLiveData.postValue(new.items)
      }

      return instance!!
    }

    fun reset() {
      val repository = getInstance()
      repository.items = arrayOf()
      repository.nextPageToken = ""
      repository.endReached = false
      newsItemsLiveData.postValue(getInstance().items)
      getInstance().loadMore(true)
    }

    fun onNewsUpdate() {
      val repository = getInstance()
      Log.d(null, "News update, before size = ${repository.items.size}")
      // The reload asks for a little more than was shown before; for example, 40 items gives a
      // page size of 42.
      val pageSize = repository.items.size + 2
      repository.items = arrayOf()
      repository.nextPageToken = ""
      repository.endReached = false
      // Set so that loadMore returns early while NewsUpdateJob runs.
      repository.loading = true

      CoroutineScope(Dispatchers.IO).launch {
        NewsUpdateJob(pageSize, repository).run()
      }

    }
  }
}
