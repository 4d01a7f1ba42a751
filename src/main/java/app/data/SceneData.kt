/*
 * Holds one scene's metadata, track list, statistics and votes, filled from server JSON by
 * parseJson. parseJson accepts several shapes: the author as an id, an object or absent, and
 * tracks as an array, a string holding an array, plain ids or full track objects. Track ids and
 * parsed tracks go to separate fields, and the tracks setter keeps trackCount in step.
 * setTrackGain only acts once statsLoaded is true.
 */
package app.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class SceneData {
    var sceneId: Int = 0
    var version: Int = 0
    var title: String = ""
    var description: String = ""
    var isPublished: Boolean = true
    var flagged: Boolean = false
    var authorId: Int = 0
    var author: User? = null
    var iconMobile: String? = null
    var iconFull: String? = null
    var credits: JSONObject? = null
    var graphicsJson: String? = null
    var moderationStatus: String? = null
    var tracks: Array<AmbienceTrack>? = null
        set(value) {
            field = value
            trackCount = value?.size ?: 0
        }
    var trackIds: Array<Int?>? = null
    var trackCount: Int = 0
    var statsLoaded: Boolean = false
    /**
     * Five counters indexed in the same order as VoteKeys.KEYS and filled by parseJson; voted uses
     * the same indices with VoteKeys.keyFor.
     */
    val votes: Array<Int> = Array(5) { 0 }
    val voted: Array<Boolean> = Array(5) { false }
    var favorites: Int = 0
    var playsCount: Int = 0
    var playsLength: Int = 0
    var hasStats = false

    /**
     * Turns each true slot of voted into its key, so with voted[1] and voted[3] set the result
     * holds the keys for indices 1 and 3.
     */
    fun getVotedKeys(): Array<String> {
        return voted.indices.filter { voted[it] }.map { VoteKeys.keyFor(it) }.toTypedArray()
    }

    /**
     * Unknown track ids are ignored; updateOriginal also overwrites originalVolume so both volume
     * fields hold the new gain.
     */
    open fun setTrackGain(trackId: Int, gain: Float, updateOriginal: Boolean) {
        if (!statsLoaded) return
        val track = tracks?.firstOrNull { it.trackId == trackId } ?: return
        track.volume = gain
        if (updateOriginal) track.originalVolume = gain
    }

    @Throws(JSONException::class)
    open fun parseJson(jsonObject: JSONObject, isOwnScene: Boolean) {
        var tracksArray: JSONArray?
        this.sceneId = jsonObject.getInt("sceneId")
        this.version = jsonObject.optInt("version", 0);
        this.isPublished = jsonObject.optBoolean("isPublished", true);
        this.title = jsonObject.getString("title")
        this.description = jsonObject.getString("description")
        if (isOwnScene) {
            val user = UserRepository.currentUser
            this.author = user
            this.authorId = user?.userId ?: 0
        } else {
            // An int author is looked up by id; an object is parsed, taking its id from authorId,
            // then userId, then id, else 0; anything else falls back to the current user.
            when (val value = jsonObject.opt("author")) {
                is Int -> {
                    this.authorId = value
                    this.author = userRepository().getById(value)
                }

                is JSONObject -> {
                    this.authorId =
                        if (value.has("authorId")) value.getInt("authorId") else if (value.has("userId")) value.getInt(
                            "userId"
                        ) else if (value.has("id")) value.getInt("id") else 0
                    this.author = userRepository().parseUser(value)
                }

                else -> {
                    this.author = UserRepository.currentUser
                    this.authorId = this.author?.userId ?: 0
                }
            }
        }
        if (jsonObject.optJSONObject("graphics") != null) {
            val graphicsObject = jsonObject.optJSONObject("graphics")
            if (graphicsObject != null) {
                val icon = graphicsObject.optJSONObject("icon")
                if (icon != null) {
                    // Both icon sizes must be present or getString throws.
                    this.iconMobile = icon.getString("mobile")
                    this.iconFull = icon.getString("full")
                }
                if (isOwnScene) {
                    // The raw graphics JSON is kept only for the user's own scenes.
                    this.graphicsJson = graphicsObject.toString()
                }
            }
        }
        // "tracks" may also arrive as a JSON array serialized into a string
        val tracksValue = jsonObject.opt("tracks")
        tracksArray = if (tracksValue == null) {
            JSONArray()
        } else {
            if (tracksValue is String) {
                // A string like [3,5] is wrapped as {value:[3,5]} so JSONObject can parse it into
                // an array.
                JSONObject("{value:$tracksValue}").getJSONArray("value")
            } else {
                jsonObject.getJSONArray("tracks")
            }
        }
        this.trackCount = tracksArray.length()
        if (this.trackCount > 0) {
            // plain ids versus full track objects
            if (tracksArray.get(0) is Int || tracksArray.get(0) is String) {
                val ids = arrayOfNulls<Int>(this.trackCount)
                for (i in 0 until this.trackCount) {
                    ids[i] = tracksArray.getInt(i)
                }
                this.trackIds = ids
            } else {
                val parsedTracks = Array(this.trackCount) { i ->
                    AmbienceTrack.fromJson(tracksArray.getJSONObject(i))
                }
                this.tracks = parsedTracks
                this.trackCount = parsedTracks.size
            }
        }
        if (jsonObject.optJSONObject("stats") != null) {
            val stats = jsonObject.optJSONObject("stats")
            if (stats != null) {
                // All three stats keys are required once a stats object is present.
                this.favorites = stats.getInt("favorites")
                this.playsCount = stats.getInt("playsCount")
                this.playsLength = stats.getInt("playsLength")
                this.hasStats = true
            }
        }
        if (jsonObject.optJSONObject("votes") != null) {
            val votesObject = jsonObject.optJSONObject("votes")
            // Missing vote keys count as 0.
            for ((i, key) in VoteKeys.KEYS.withIndex()) {
                votes[i] = votesObject!!.optInt(key, 0)
            }
        }
        // optString returns an empty string when the key is absent, so this is never null after
        // parsing.
        moderationStatus = jsonObject.optString("moderationStatus")
    }

    private fun userRepository(): UserRepository = UserRepository.instance ?: run {
        UserRepository().also { UserRepository.instance = it }
    }

    companion object
}
