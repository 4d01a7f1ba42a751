/*
 * Models the signed-in user: it binds its ambience and favorite lists to the shared
 * AmbienceRepository, fills profile fields from the "me" JSON, and loads who it follows and who
 * follows it. Each list is fetched in its own IO coroutine through fetchJson, which suspends until
 * JsonParseCallback resumes it with the reply or null, and results are posted to LiveData.
 * AmbienceRepository.instance must exist before construction or loading.
 */
package app.data

import android.util.Log
import app.net.CronetClient
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class LoggedInUser : User() {
    /**
     * Seconds since the epoch, taken from memberSince; stays 0 when that field is absent or cannot
     * be parsed.
     */
    var memberSinceEpoch: Int = 0
    var announcements: Array<String> = emptyArray()
    var notifications: Array<String> = emptyArray()
    var email: String = ""

    /**
     * Shares the repository's LiveData objects themselves, so updates to the personal and
     * favorites lists show up here.
     */
    init {
        val repository = AmbienceRepository.instance!!
        super.ambiences = repository.personal.ambiencesLiveData
        super.favorites = repository.favorites.ambiencesLiveData
    }

    /**
     * Marks both counts as unknown with -1 and empties the lists, then reloads everything with
     * refresh set.
     */
    override fun clear() {
        followersCount = -1
        followers.postValue(null)
        followingCount = -1
        following.postValue(null)
        loadDetails(true)
    }

    override fun loadDetails(refresh: Boolean) {
        loaded = true
        val repository = AmbienceRepository.instance!!
        repository.favorites.update(refresh)
        repository.personal.update(refresh)
        CoroutineScope(Dispatchers.IO).launch {
            val items = fetchJson("me/following?pageSize=1000")?.optJSONArray("items")
            if (items == null) {
                followingCount = 0
                following.postValue(emptyArray())
            } else {
                // Every user in the following list is one this user follows, so each is flagged as
                // already toggled.
                following.postValue(Array(items.length()) { userRepository().parseUser(items.getJSONObject(it)).apply { followToggled = true } })
                followingCount = items.length()
            }
        }
        CoroutineScope(Dispatchers.IO).launch {
            val items = fetchJson("me/followers?pageSize=1000")?.optJSONArray("items")
            if (items == null) {
                followersCount = 0
                followers.postValue(emptyArray())
            } else {
                followers.postValue(Array(items.length()) { userRepository().parseUser(items.getJSONObject(it)) })
                followersCount = items.length()
            }
        }
    }

    override fun updateFromJson(json: JSONObject) {
        Log.d(null, json.toString(2))
        super.updateFromJson(json)
        email = json.optString("email", "")
        json.optString("memberSince", "").takeIf { it.isNotEmpty() }?.let { startDate ->
            // strip fractional seconds before parsing
            val cleanStartDate = Regex("\\.\\d+").replace(startDate, "")
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            try {
                val date = sdf.parse(cleanStartDate)
                if (date != null) {
                    // Milliseconds are divided down to whole seconds and truncated to Int.
                    memberSinceEpoch = (date.time / 1000).toInt()
                }
            } catch (e: Exception) {
                Log.w("", e.toString())
            }
        }
        json.optJSONArray("announcements")?.let { arr ->
            announcements = Array(arr.length()) { i -> arr.getString(i) }
        }
        json.optJSONArray("notifications")?.let { arr ->
            notifications = Array(arr.length()) { i -> arr.getString(i) }
        }
    }

    /**
     * Creates and publishes a UserRepository on first use when none is shared yet.
     */
    private fun userRepository(): UserRepository = UserRepository.instance ?: run {
        UserRepository().also { UserRepository.instance = it }
    }

    private suspend fun fetchJson(path: String): JSONObject? = suspendCoroutine { cont ->
        val url = Api.instance!!.buildUrl(path)
        val onDone = JsonParseCallback(cont)
        CronetClient.instance?.getString(url, 0, false, onDone)
    }
}
