/*
 * Keeps one in-memory SceneData per scene id, plus cached pages of mood lists and search results,
 * and fills them by suspending on JSON requests. Every fetched scene passes through parseScene, so
 * lists, searches, favorites, personal scenes and single loads all share the stored object for an
 * id. The paging methods append pages in order, each using the previous page's token, until the
 * requested 1-based page exists. The companion holds the shared instance that the page classes and
 * static helpers use, so it must be set before any page is parsed.
 */
package app.data

import app.net.CronetClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AmbienceRepository {

    val favorites = FavoriteAmbiences(this)
    val personal = PersonalAmbiences(this)
    /**
     * Store for every scene parsed by parseScene; getCached and loadScene read it, and
     * removeAmbience deletes from it.
     */
    val scenesById: HashMap<Int, SceneData> = HashMap()
    /**
     * Keyed by lowercased category and lowercased encoded query; each list holds pages in fetch
     * order.
     */
    var searchCache: HashMap<String, ArrayList<SearchPage>> = HashMap()
    val listsCache: HashMap<String, ArrayList<AmbiencePage>> = HashMap()

    suspend fun fetchMoodList(
        mood: String,
        type: String,
        page: Int,
        fresh: Boolean
    ): Array<SceneData> {
        val cacheKey = "$mood/$type"
        // With fresh set, a new empty list replaces the cached one, so every page for this key is
        // fetched again.
        val entries = listsCache[cacheKey]?.takeIf { !fresh } ?: ArrayList<AmbiencePage>().also {
            listsCache[cacheKey] = it
        }
        // For example, a request for page 3 with one cached page makes two calls, the second one
        // using the token from the page just added.
        while (entries.size < page) {
            val last = entries.getOrNull(entries.size - 1)
            // A cached last page without a next token means the list ended before the requested
            // page, so the result is empty.
            if (last != null && last.nextPageToken == null) return arrayOf()
            val nextToken = if (entries.size > 0) "&pageToken=${entries[entries.size - 1].nextPageToken}" else ""
            val path = "lists/${type}/${mood}?pageSize=80${nextToken}"
            val json = callApi(path)
            val entry = AmbiencePage()
            entry.addItems(json)
            entries.add(entry)
        }
        return entries[page - 1].toAmbienceArray()
    }

    /**
     * Credits are cached only on a scene already in scenesById; for an unknown id the request runs
     * on every call.
     */
    suspend fun fetchCredits(sceneId: Int): JSONObject? {
        val scene = scenesById[sceneId]
        val cached = scene?.credits
        if (cached != null) return cached
        val path = "scenes/${sceneId}/credits"
        val result = callApi(path)
        scene?.let { it.credits = result }
        return result
    }

    /**
     * Parses the JSON without the owner flag first, and parses it again with the flag when the
     * author is the signed-in user. The flagged state carries over from any stored copy. A stored
     * scene is replaced when the new one has stats or a strictly higher version. For example, a
     * stored version 3 stays when a version-3 scene without stats arrives.
     */
    fun parseScene(json: JSONObject): SceneData {
        val id = json.getInt("sceneId")
        var scene = SceneData()
        scene.parseJson(json, false)
        if (scene.authorId == UserRepository.currentUser?.userId) {
            scene = SceneData()
            scene.parseJson(json, true)
        }
        val existing = scenesById[id]
        if (existing != null) scene.flagged = existing.flagged
        if (scenesById.containsKey(id) && !scene.hasStats) {
            val cached = scenesById[id]
            if (scene.version > (cached?.version ?: 0)) scenesById[id] = scene
        } else {
            scenesById[id] = scene
        }
        // Returns the stored object, which can be an earlier instance rather than the one parsed
        // here.
        return scenesById[id]!!
    }

    /**
     * Uses the static recommended array, so only the first call that yields items makes the
     * request; an empty result is fetched again next time.
     */
    suspend fun fetchRecommended(): Array<SceneData> {
        if (recommended.isNotEmpty()) return recommended
        val json = callApi("me/lists/recommended?pageSize=80")
        if (json != null) {
            val items = json.getJSONArray("items")
            if (items != null) {
                // Eight consecutive items from a random offset
                val count = minOf(8, items.length())
                // With 20 items and count 8, the offset falls in 0..12, so offset + 7 stays within
                // index 19. With 5 items, count is 5 and the offset is 0.
                val offset = (Math.random() * (items.length() - count + 1).toDouble()).toInt()
                val result = Array(count) { i -> parseScene(items.getJSONObject(offset + i)) }
                recommended = result
            }
        }
        return recommended
    }

    /**
     * Works like fetchRecommended, but for the featured list, cached in the static featured array.
     */
    suspend fun fetchSelection(): Array<SceneData> {
        if (featured.isNotEmpty()) return featured
        val json = callApi("lists/featured?pageSize=80")
        if (json != null) {
            val items = json.getJSONArray("items")
            if (items != null) {
                // Eight consecutive items from a random offset
                val count = minOf(8, items.length())
                val offset = (Math.random() * (items.length() - count + 1).toDouble()).toInt()
                val result = Array(count) { i -> parseScene(items.getJSONObject(offset + i)) }
                featured = result
            }
        }
        return featured
    }

    suspend fun search(
        query: String,
        category: String?,
        page: Int
    ): Array<SceneData> {
        // The cache key uses the lowercased query while the URL keeps its original case, so "Rain"
        // and "rain" share cached pages.
        val cat = category?.lowercase(Locale.ROOT)
        val encoded = URLEncoder.encode(query.lowercase(Locale.ROOT), "utf8")
        val cacheKey = "$cat/$encoded"
        val entries = searchCache[cacheKey] ?: ArrayList<SearchPage>().also {
            searchCache[cacheKey] = it
        }
        // A null or "all" category uses the unscoped endpoints, and a blank query falls back to
        // the popular list.
        val baseUrl = if (cat == null || cat == "all") {
            if (query.isBlank()) "lists/popular?pageSize=80"
            else "search/scenes?q=${URLEncoder.encode(query, "utf8")}&pageSize=80"
        } else {
            if (query.isBlank()) "lists/popular/${cat}?pageSize=80"
            else "search/scenes/${cat}?q=${URLEncoder.encode(query, "utf8")}&pageSize=80"
        }
        // Uses the same paging loop as fetchMoodList, but its cache is never reset by a fresh
        // flag.
        while (entries.size < page) {
            val last = entries.getOrNull(entries.size - 1)
            if (last != null && last.nextPageToken == null) return arrayOf()
            val nextToken = if (entries.size > 0) "&pageToken=${entries[entries.size - 1].nextPageToken}" else ""
            val finalUrl = "${baseUrl}${nextToken}"
            val json = callApi(finalUrl)
            val entry = SearchPage()
            entry.addItems(json)
            entries.add(entry)
        }
        return entries[page - 1].items.toTypedArray()
    }

    suspend fun listPersonal(): Array<SceneData> {
        // Loads everything in one request with a large page size, without paging.
        val json = callApi("me/scenes?pageSize=10000")
        var result: Array<SceneData>? = null
        if (json != null) {
            val items = json.getJSONArray("items")
            if (items != null) {
                result = Array(items.length()) { i -> parseScene(items.getJSONObject(i)) }
                // Scenes without a title are dropped from the result but still stay in scenesById,
                // because parseScene ran first.
                val filtered = result.filter { it.title != null }
                result = filtered.toTypedArray()
            }
        }
        return result ?: arrayOf()
    }

    suspend fun listFavorites(): Array<SceneData> {
        val json = callApi("me/favorites?pageSize=10000")
        var result: Array<SceneData>? = null
        if (json != null) {
            val items = json.getJSONArray("items")
            if (items != null) {
                result = Array(items.length()) { i ->
                    val scene = parseScene(items.getJSONObject(i))
                    // The flag is set on the shared stored object, so every list that holds this
                    // scene sees it as a favorite.
                    scene.flagged = true
                    scene
                }
            }
        }
        return result ?: arrayOf()
    }

    // Requests the API path and suspends until the JSON response arrives
    private suspend fun callApi(path: String): JSONObject? = suspendCoroutine { cont ->
        val url = Api.instance!!.buildUrl(path)
        // The coroutine resumes on whatever thread the client calls the callback from.
        CronetClient.instance?.getJson(url, 0, false) { json -> cont.resume(json) }
    }

    /**
     * Items are parsed through the shared instance, so each scene on a page is also stored in
     * scenesById.
     */
    class AmbiencePage : PagedResponse<SceneData>() {
        override fun parseItem(json: JSONObject): SceneData {
            return instance!!.parseScene(json)
        }

        fun toAmbienceArray(): Array<SceneData> {
            return items.toTypedArray()
        }
    }

    /**
     * Same item parsing as AmbiencePage, used for the search cache.
     */
    class SearchPage : PagedResponse<SceneData>() {
        override fun parseItem(json: JSONObject): SceneData {
            return instance!!.parseScene(json)
        }
    }

    companion object {
        @JvmField var instance: AmbienceRepository? = null
        var featured: Array<SceneData> = arrayOf()
        var recommended: Array<SceneData> = arrayOf()

        /**
         * Removes the scene from favorites and from the personal list, and updates the user's
         * scene count and the observed personal list. A featured or recommended array that holds
         * the scene is cleared completely, so the next fetch reloads it. Any cached list or search
         * containing it is dropped in full. Nothing happens while no instance is set.
         */
        fun removeAmbience(scene: SceneData) {
            val repo = instance
            if (repo != null) {
                repo.favorites.removeFavorite(scene)
                val mgr = repo.personal
                val remaining = mgr.ambiences?.filter { it.sceneId != scene.sceneId }?.toTypedArray() ?: arrayOf()
                mgr.ambiences = remaining
                UserRepository.currentUser?.scenesCount = remaining.size
                mgr.ambiencesLiveData.value = remaining
                repo.scenesById.remove(scene.sceneId)
                featured = if (featured.any { it.sceneId == scene.sceneId }) arrayOf() else featured
                recommended = if (recommended.any { it.sceneId == scene.sceneId }) arrayOf() else recommended
                // Loops over a copy of the keys because entries are removed from the map during
                // the loop.
                repo.listsCache.keys.toList().forEach { key ->
                    val lists = repo.listsCache[key]
                    val found = lists?.any { it.toAmbienceArray().any { m -> m.sceneId == scene.sceneId } } ?: false
                    if (found) repo.listsCache.remove(key)
                }
                repo.searchCache.keys.toList().forEach { key ->
                    val lists = repo.searchCache[key]
                    val found = lists?.any { it.items.toTypedArray().any { m -> m.sceneId == scene.sceneId } } ?: false
                    if (found) repo.searchCache.remove(key)
                }
            }
        }

        /**
         * Adds up the items across all cached pages for the key; the total is 0 when nothing is
         * cached or there is no instance.
         */
        fun countCached(mood: String, type: String): Int {
            var total = 0
            val repo = instance
            if (repo != null) {
                val lists = repo.listsCache["$mood/$type"]
                if (lists != null) {
                    lists.forEach { total += it.toAmbienceArray().size }
                }
            }
            return total
        }

        fun getCached(sceneId: Int): SceneData? {
            return instance!!.scenesById[sceneId]
        }

        /** The scene with the signed-in user's votes and volumes (fetchAmbienceDetails), in the background. */
        fun fetchDetails(sceneId: Int, onResult: (SceneData?) -> Unit) {
            // An uncached scene has a null author, which equals the user id only when no user is
            // signed in.
            val isOwnScene = instance!!.scenesById[sceneId]?.authorId == UserRepository.currentUser?.userId
            CoroutineScope(Dispatchers.IO).launch { fetchAmbienceDetails(isOwnScene, sceneId, instance!!, onResult) }
        }

        fun loadScene(sceneId: Int, onDone: (SceneData?) -> Unit) {
            val repo = instance!!
            // Scenes that already have stats are returned synchronously on the caller's thread;
            // otherwise onDone runs on an IO thread.
            if (repo.scenesById[sceneId]?.statsLoaded == true) {
                onDone(repo.scenesById[sceneId])
            } else {
                val isOwnScene = repo.scenesById[sceneId]?.authorId == UserRepository.currentUser?.userId
                // Loads the full scene in the background
                CoroutineScope(Dispatchers.IO).launch {
                    // The user's own scenes are requested through the me/ path.
                    val path = if (isOwnScene) "me/scenes/$sceneId" else "scenes/$sceneId"
                    val json = repo.callApi(path)
                    // A null response reaches the callback as null.
                    onDone(json?.let { repo.parseScene(it) })
                }
            }
        }
    }
}
