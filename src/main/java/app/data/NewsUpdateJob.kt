/*
 * Fetches one page of announcements of pageSize items and replaces the repository's items with it.
 * It then updates the unread count and publishes the list through the shared LiveData. run
 * suspends until the network callback resumes it, then clears the repository's loading flag.
 */
package app.data

import android.util.Log
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import app.net.CronetClient

class NewsUpdateJob(private val pageSize: Int, private val repository: NewsRepository) {

    suspend fun run() {
        val url = Api.instance!!.buildUrl("announcements?pageSize=$pageSize")
        val result = suspendCoroutine<JSONObject?> { c -> CronetClient.instance?.getString(url, 0, true, JsonParseCallback(c)) }
        // A null result, or one without items (a body that is not JSON), leaves the items as they were.
        result?.takeIf { it.has("items") }?.let {
            repository.nextPageToken = it.optString("nextPageToken", "")
            val items = it.getJSONArray("items");
            repository.items = Array(items.length()) { i -> NotificationMessage.parse(items.getJSONObject(i))!! }
            // A nextPageToken holding the text "null" marks the last page.
            repository.endReached = (repository.nextPageToken == "null")

            repository.updateUnreadCount()
            Log.d(null, "News update, after size = ${repository.items.size}")
            NewsRepository.newsItemsLiveData.postValue(repository.items)
        }
        repository.loading = false
    }
}
