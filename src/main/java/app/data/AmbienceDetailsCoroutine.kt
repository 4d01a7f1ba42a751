package app.data

import app.core.AppState
import app.net.CronetClient
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Loads a scene, keeps the favorite flag of any cached copy, and caches it. onResult gets null
 * only when the scene request fails. Settings are fetched only while AppState.loggedIn is true.
 */
suspend fun fetchAmbienceDetails(
    isMe: Boolean,
    sceneId: Int,
    repository: AmbienceRepository,
    onResult: (SceneData?) -> Unit
) {
    val path = if (isMe) "me/scenes/$sceneId" else "scenes/$sceneId"
    val sceneJson = fetchJson(Api.instance!!.buildUrl(path))
    if (sceneJson == null) {
        onResult(null)
        return
    }
    val scene = SceneData()
    scene.parseJson(sceneJson, isMe)
    // A fresh parse would otherwise drop the flag that FavoriteAmbiences set on the cached scene.
    repository.scenesById[sceneId]?.let { existing ->
        scene.flagged = existing.flagged
    }
    repository.scenesById[sceneId] = scene

    if (AppState.loggedIn.value != true) {
        scene.statsLoaded = true
        onResult(scene)
        return
    }

    val settingsJson = fetchJson(Api.instance!!.buildUrl("scenes/$sceneId/settings"))
    // If the settings request fails, the scene is still reported, just without votes or volumes.
    settingsJson?.let { json ->
        applySettings(scene, json)
    }
    scene.statsLoaded = true
    onResult(scene)
}

// Requests the URL and suspends until the JSON response (or null) is delivered
private suspend fun fetchJson(url: String): JSONObject? =
    suspendCoroutine { continuation ->
        CronetClient.instance?.getJson(url, 0, false) { json ->
            continuation.resume(json)
        }
    }

private fun applySettings(scene: SceneData, json: JSONObject) {
    json.optJSONObject("votes")?.let { votes ->
        val voteKeys = VoteKeys.KEYS
        for (i in voteKeys.indices) {
            val key = voteKeys[i]
            scene.voted[i] = votes.optInt(key, 0) > 0
            // A vote by this user implies a tally of at least 1, so a voted key never shows zero.
            if (scene.voted[i] && scene.votes[i] == 0) {
                scene.votes[i] = 1
            }
        }
    }

    json.optJSONArray("trackSettings")?.let { trackSettings ->
        for (i in 0 until trackSettings.length()) {
            val setting = trackSettings.getJSONObject(i)
            // Settings for tracks that are not in the scene are ignored.
            scene.tracks?.firstOrNull { it.trackId == setting.getInt("track") }?.let { track ->
                track.volume = setting.getDouble("volume").toFloat()
            }
        }
    }
}
