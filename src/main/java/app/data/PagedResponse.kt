/*
 * Gathers items across pages of a JSON response by parsing each element of its items array with
 * the subclass's parseItem, and keeps the most recent nextPageToken.
 */
package app.data

import org.json.JSONObject

abstract class PagedResponse<ObjectType> {

    var nextPageToken: String? = null
    val items = mutableListOf<ObjectType>()

    abstract fun parseItem(obj: JSONObject): ObjectType

    fun addItems(json: JSONObject?) {
        if (json == null) return
        // A page without this key leaves the previous token in place, so callers can't tell the
        // last page apart by the token alone.
        if (json.has("nextPageToken")) {
            nextPageToken = json.getString("nextPageToken")
        }
        json.getInt("total")
        val array = json.getJSONArray("items")
        val size = array.length()
        if (size > 0) {
            for (i in 0 until size) {
                val obj = array.getJSONObject(i)
                items.add(parseItem(obj))
            }
        }
    }
}
