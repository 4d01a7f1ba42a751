package app.data

import android.content.Context
import org.json.JSONObject

/**
 * A sound category of the create screen. minPlays is its id and maxPlays its parent's id (0 for a
 * top-level category); trackIds lists all its master tracks, tags the track ids shown for it as
 * alternatives, in display order.
 */
class SlugSettings {
    @JvmField var minPlays: Int = 0
    @JvmField var maxPlays: Int = 0
    @JvmField var order: Int = 0
    @JvmField var prefix: String = ""
    @JvmField var name: String? = null
    @JvmField var enabled: Boolean = false
    @JvmField var trackIds: List<Int> = emptyList()
    @JvmField var tags: List<Int> = emptyList()

    companion object {
        fun fromJson(json: JSONObject, ctx: Context): SlugSettings = SlugSettings().apply {
            minPlays = json.getInt("id")
            maxPlays = json.optInt("parent", 0)
            order = json.optInt("order", 0)
            prefix = json.optString("title")
            name = json.optString("name").takeIf { it.isNotEmpty() }
            trackIds = json.optJSONArray("masterTrackIds")?.let { arr -> List(arr.length()) { arr.getInt(it) } } ?: emptyList()
            tags = json.optJSONArray("tags")?.let { arr -> List(arr.length()) { arr.getInt(it) } } ?: emptyList()
        }
    }
}
