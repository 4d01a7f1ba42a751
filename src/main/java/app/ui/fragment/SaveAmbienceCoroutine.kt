/*
 * Sends a track edit for the fragment's scene as a PUT. A non-null response commits the edits
 * through CreateFragment.saveEdits, and a null one calls onSaveFailed(false).
 */
package app.ui.fragment

import app.data.Api
import com.brirotix.app.ui.fragment.CreateFragment
import org.json.JSONObject

class SaveAmbienceCoroutine(private val fragment: CreateFragment, private val trackEdit: JSONObject) {
    suspend fun run() {
        val result = Api.putJson("me/scenes/${fragment.sceneId}/tracks", trackEdit.toString())
        if (result != null) {
            CreateFragment.saveEdits(fragment)
        } else {
            fragment.onSaveFailed(false)
        }
    }
}
