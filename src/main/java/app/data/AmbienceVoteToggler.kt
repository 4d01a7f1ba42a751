package app.data

/**
 * Sends the scene's current mood votes; onDone gets whether the server took them.
 */
suspend fun sendVotes(scene: SceneData, mode: Int, onDone: (Boolean) -> Unit) {
    onDone(Api.setVotes(scene.sceneId, scene.getVotedKeys(), false))
}
