/*
 * Each provider, query and page is fetched once and then served from pageCache while the shared
 * instance lives. searchImages suspends while CronetClient fetches the JSON, then maps each item
 * to an ImageResult.
 */
package app.data

import app.net.CronetClient
import java.net.URLEncoder
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Picture search of the create screen: pages of 80 images per provider and query, asked from the
 * API's images/search and kept in pageCache.
 */
class ImageSearch {
    var pageCache = HashMap<String, List<ImageResult>>()

    class ImageResult {
        var id: String = ""
        var providerType: Int = 1
        var authorName: String = ""
        var thumbnailUrl: String = ""
        var smallUrl: String = ""
        var largeUrl: String = ""
        @JvmField var pageUrl: String = ""
        var visible: Boolean = false
    }

    companion object {
        @JvmField var instance: ImageSearch? = null

        fun getInstance(): ImageSearch = instance ?: ImageSearch().also { instance = it }
    }

    /**
     * The results of one page (1-based); an empty list when the request fails.
     */
    suspend fun searchImages(provider: String, query: String, page: Int): List<ImageResult> {
        // For example, provider "a", query "rain" and page 2 give the key a/rain/2.
        val key = "$provider/$query/$page"
        pageCache[key]?.let { return it }
        // The query is URL-encoded as UTF-8, so a space becomes a plus sign. Provider and page are
        // inserted as given.
        val path = "images/search?q=${URLEncoder.encode(query, "utf8")}&provider=$provider&page=$page&pageSize=80"
        // A null reply returns an empty list without caching it, so a later call asks again.
        val json = suspendCoroutine<org.json.JSONObject?> { cont ->
            CronetClient.instance?.getJson(Api.instance!!.buildUrl(path), 0, false) { cont.resume(it) }
        } ?: return emptyList()
        val items = json.optJSONArray("items") ?: return emptyList()
        val results = List(items.length()) { i ->
            val item = items.getJSONObject(i)
            ImageResult().apply {
                // Only id is required: an item without it throws JSONException out of
                // searchImages. The other fields fall back to empty strings or provider type 1.
                id = item.getString("id")
                providerType = item.optInt("providerType", 1)
                authorName = item.optString("authorName")
                thumbnailUrl = item.optString("thumbnailUrl")
                smallUrl = item.optString("smallUrl")
                largeUrl = item.optString("largeUrl")
                pageUrl = item.optString("pageUrl")
            }
        }
        pageCache[key] = results
        return results
    }
}
