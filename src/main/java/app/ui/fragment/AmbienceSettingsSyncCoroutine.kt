/*
 * Posts a scene's track settings as JSON to scenes/<sceneId>/settings, one trackSettings entry per
 * track in list order; null tracks send an empty array.
 */
package app.ui.fragment

import app.data.Api
import app.data.SceneData
import org.json.JSONArray
import org.json.JSONObject

suspend fun syncAmbienceSettings(ambience: SceneData, fragment: AmbienceFragment) {
    Api.postJson("scenes/"+ambience.sceneId+"/settings", JSONObject().apply {
        put("trackSettings", JSONArray().apply {
            ambience.tracks?.forEachIndexed { index, it ->
                put(index, JSONObject().apply {
                    put("track", it!!.trackId)
                    put("volume", it.volume)
                    // Every entry takes the version of the fragment's current ambience, not the
                    // version of the passed scene.
                    put("version", fragment.ambience?.version)
                    put("params", it.paramValues.joinToString(",", "[", "]"))
                })
            }
        })
    }.toString())
}
