/*
 * Posts the scene JSON to me/scenes. A null response calls onSaveFailed(false); otherwise the
 * returned sceneId is stored and saveEdits continues the save.
 */
package app.ui.fragment

import app.data.Api
import com.brirotix.app.ui.fragment.CreateFragment
import org.json.JSONObject

internal suspend fun saveAmbienceContinuation(createJson: JSONObject, fragment: CreateFragment) {
    val response: JSONObject? = Api.postJson("me/scenes", createJson.toString()) as JSONObject?
    if (response == null) {
        fragment.onSaveFailed(false)
    }
    else {
        fragment.sceneId = response.getInt("sceneId");
        CreateFragment.saveEdits(fragment)
    }
}
