/*
 * Built by fromJson from one entry of a track's params array, which picks the type and fills only
 * the fields of that type.
 */
package app.data

import org.json.JSONObject

/**
 * One parameter of a master track: a slider (type 1) over minValue..maxValue by step, or a
 * dropdown (type 2) over choices.
 */
class SettingOption {
    @JvmField var title: String = ""
    @JvmField var type: Int = 1
    @JvmField var choices: Array<String> = emptyArray()
    @JvmField var minValue: Float = 0f
    @JvmField var maxValue: Float = 1f
    @JvmField var step: Float = 0.1f

    companion object {
        fun fromJson(json: JSONObject): SettingOption = SettingOption().apply {
            title = json.optString("title")
            val values = json.optJSONArray("values")
            // Any other type string, including a missing one, gives a dropdown.
            if (json.optString("type") == "slider") {
                type = 1
                // A slider reads its first three values as min, max and step, e.g. [0, 10, 0.5].
                // With fewer values the defaults 0, 1 and 0.1 stay.
                if (values != null && values.length() >= 3) {
                    minValue = values.getDouble(0).toFloat()
                    maxValue = values.getDouble(1).toFloat()
                    step = values.getDouble(2).toFloat()
                }
            } else {
                type = 2
                choices = values?.let { arr -> Array(arr.length()) { arr.getString(it) } } ?: emptyArray()
            }
        }
    }
}
