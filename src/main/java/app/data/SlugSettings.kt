package app.data

import android.content.Context
import org.json.JSONObject

/**
 * A sound category of the create screen. parentId is its parent's id (0 for a
 * top-level category); trackIds lists all its master tracks, tags the track ids shown for it as
 * alternatives, in display order.
 */
class SlugSettings {
    @JvmField var id: Int = 0
    @JvmField var parentId: Int = 0
    @JvmField var order: Int = 0
    @JvmField var title: String = ""
    @JvmField var name: String? = null
    @JvmField var enabled: Boolean = false
    @JvmField var trackIds: List<Int> = emptyList()
    @JvmField var tags: List<Int> = emptyList()

    companion object {
        fun fromJson(json: JSONObject, ctx: Context): SlugSettings = SlugSettings().apply {
            id = json.getInt("id")
            parentId = json.optInt("parent", 0)
            order = json.optInt("order", 0)
            title = json.optString("title")
            name = json.optString("name").takeIf { it.isNotEmpty() }
            trackIds = json.optJSONArray("masterTrackIds")?.let { arr -> List(arr.length()) { arr.getInt(it) } } ?: emptyList()
            tags = json.optJSONArray("tags")?.let { arr -> List(arr.length()) { arr.getInt(it) } } ?: emptyList()
        }
    }
}
