package app.data

import org.json.JSONObject

/**
 * A master track: the sound a scene track is built from, with its parameters and their defaults.
 */
class Track {
    var trackId: Int = 0
    var version: Int = 0
    var title: String? = null
    var description: String? = null
    var icon: String? = null
    var params: Array<SettingOption> = emptyArray()
    var defaults: Array<Float> = emptyArray()
    var usedMs: Array<Int>? = null

    fun parseJson(json: JSONObject) {
        trackId = json.getInt("trackId")
        version = json.optInt("version", 0)
        title = json.optString("title")
        description = json.optString("description")
        icon = json.optString("icon")
        params = json.optJSONArray("params")?.let { arr ->
            Array(arr.length()) { SettingOption.fromJson(arr.getJSONObject(it)) }
        } ?: emptyArray()
        defaults = json.optJSONArray("paramValues")?.let { arr ->
            Array(arr.length()) { arr.optDouble(it, 0.0).toFloat() }
        } ?: Array(params.size) { 0f }
        usedMs = json.optJSONArray("usedMs")?.let { arr -> Array(arr.length()) { arr.getInt(it) } }
    }

    /**
     * The track parsed from json when it carries a higher version, else this one.
     */
    fun resolveVersion(json: JSONObject): Track {
        if (json.optInt("version", 0) <= version) return this
        return Track().apply { parseJson(json) }
    }
}
