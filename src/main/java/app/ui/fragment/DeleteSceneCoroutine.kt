/*
 * Requests deletion of one scene at me/scenes/{sceneId}.
 */
package app.ui.fragment

import app.data.Api
import app.data.SceneData

suspend fun deleteSceneCoroutine(sceneData: SceneData) {
    Api.callDelete("me/scenes/${sceneData.sceneId}")
}
