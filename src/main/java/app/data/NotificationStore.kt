/*
 * Loads an alarm intent id and a list of notifications once, from private SharedPreferences, where
 * the notifications are stored as a JSON array of objects with type and payload fields. The list
 * is public and can be changed freely, but only clear() writes anything back.
 */
package app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.brirotix.app.R
import org.json.JSONArray

class NotificationStore(context: Context) {
    
    companion object {
        var instance: NotificationStore? = null
    }

    val preferences: SharedPreferences
    var alarmIntentId: Int
    val notifications: MutableList<NotificationItem>

    init {
        preferences = context.getSharedPreferences( // MODE_PRIVATE
            context.getString(R.string.notification_preferences), Context.MODE_PRIVATE)
        alarmIntentId = preferences.getInt("alarmIntentId", 0)
        notifications = mutableListOf()
        val json = preferences.getString("notifications", null)
        if (json != null) {
            val jsonArray = JSONArray(json)
            val size = jsonArray.length()
            if (size > 0) for(i in 0 until size) {
                // Entries that are not objects are skipped; a missing type becomes 0 and a missing
                // payload becomes empty.
                val obj = jsonArray.optJSONObject(i) ?: continue
                val id = obj.optInt("type", 0)
                val payload = obj.optString("payload", "")
                notifications.add(NotificationItem(id, payload))
            }
        }
    }

    fun clear(){
        alarmIntentId = 0
        notifications.clear()
        // commit = true writes synchronously, so the cleared state is on disk when clear()
        // returns.
        preferences.edit(commit = true) {
            putString("notifications", null)
            putInt("alarmIntentId", 0)
        }
    }

    /**
     * Type 0 returns every item, so items stored with type 0 can't be selected on their own.
     */
    fun getByType(typeId: Int): Array<NotificationItem> {
        return if (typeId == 0) notifications.toTypedArray()
            else notifications.filter { it.type == typeId }.toTypedArray()
    }

    class NotificationItem(val type: Int, val payload: String)
}
