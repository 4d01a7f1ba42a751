/*
 * Builds a scene track from JSON and serializes it back, linking each track to a master Track
 * shared through the TrackCache singleton. fromJson creates that cache on first use, reuses or
 * version-upgrades the cached master, then fills title, description, icon and parameter values,
 * falling back to the master's values where the JSON gives none. toJson writes the master only by
 * id and version, plus its usedMs.
 */
package app.data

import org.json.JSONArray
import org.json.JSONObject

open class AmbienceTrack {
    var trackId: Int = 0
    var title: String? = null
    var description: String? = null
    var icon: String? = null
    var volume: Float = 0f // Direct Float
    var originalVolume: Float = 0f // Direct Float
    var master: Track? = null
    var paramValues: Array<Float> = emptyArray()

    companion object {
        val EMPTY: AmbienceTrack? = null
        val DEFAULT: AmbienceTrack? = AmbienceTrack()

        fun fromJson(jsonObject: JSONObject): AmbienceTrack {
            val track = AmbienceTrack()
            val masterJson = jsonObject.optJSONObject("masterTrack")

            track.master = if (masterJson == null) {
                null
            } else {
                // The cache is created and installed on first use, so later calls share one
                // instance.
                var trackCache = TrackCache.instance
                if (trackCache == null) {
                    trackCache = TrackCache()
                    TrackCache.instance = trackCache
                }
                val masterId = masterJson.getInt("trackId")
                var cachedTrack = trackCache.cache[masterId]
                if (cachedTrack == null) {
                    cachedTrack = Track()
                    cachedTrack.parseJson(masterJson)
                    trackCache.cache[masterId] = cachedTrack
                } else {
                    // The cache entry is replaced only when resolveVersion returns a higher
                    // version, but the returned track becomes this track's master either way.
                    val newerTrack = cachedTrack.resolveVersion(masterJson)
                    if (newerTrack.version > cachedTrack.version) {
                        trackCache.cache[masterId] = newerTrack
                    }
                    cachedTrack = newerTrack
                }
                cachedTrack
            }
            track.trackId = jsonObject.getInt("trackId")

            track.title = jsonObject.optString("title")
            // optString gives an empty string for a missing key and the text "null" for a JSON
            // null, so both count as absent and take the master's title, or an empty string
            // without a master.
            if (track.title.isNullOrEmpty() || track.title == "null") {
                track.title = track.master?.title ?: ""
            }

            track.description = jsonObject.optString("description")
            if (track.description.isNullOrEmpty() || track.description == "null") {
                track.description = track.master?.description ?: ""
            }

            track.icon = jsonObject.optString("icon")
            if (track.icon.isNullOrEmpty() || track.icon == "null") {
                track.icon = track.master?.icon ?: ""
            }

            track.volume = jsonObject.optDouble("volume", 0.0).toFloat()
            // A missing originalVolume falls back to volume, so {"volume":0.5} gives 0.5 for both.
            track.originalVolume = jsonObject.optDouble("originalVolume", track.volume.toDouble()).toFloat()

            // Entries that are not numbers take the master's default at the same index, or else 0;
            // without paramValues the master's defaults are taken.
            track.paramValues = jsonObject.optJSONArray("paramValues")?.let { jsonArray ->
                Array(jsonArray.length()) { i ->
                    jsonArray.optDouble(i, track.master?.defaults?.get(i)?.toDouble() ?: 0.0).toFloat()
                }
            } ?: track.master?.defaults?.copyOf() ?: emptyArray()

            return track
        }
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("trackId", this.trackId)
        json.put("title", this.title)
        json.put("description", this.description)
        // A track without a master writes 0 for both masterId and masterVersion.
        json.put("masterId", this.master?.trackId ?: 0)
        json.put("masterVersion", this.master?.version ?: 0)
        json.put("volume", this.volume) // Directly puts the Float
        json.put("paramValues", JSONArray(this.paramValues))
        // usedMs comes only from the master, and it is an empty array when there is no master or
        // the master has no usedMs.
        json.put("usedMs", this.master?.usedMs?.let { JSONArray(it) } ?: JSONArray())
        return json
    }
}
