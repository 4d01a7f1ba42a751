/*
 * Extends scene data with graphics state held in an AmbienceState and an ended flag, and converts
 * the scene to and from JSON. parseJson fills the fields from a JSON object and reads tracks
 * either as full track objects or as plain ids. copyFrom takes fields, tracks, votes and graphics
 * from another SceneData, and toJson writes the fields back out, including each track's optional
 * master track and its params. Construction marks the scene as published and sets the current user
 * as its author.
 */
package app.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * An ambience scene.
 * Extends SceneData with its graphics state (AmbienceState) and JSON conversion.
 */
class Scene : SceneData() {
    /**
     * Built with this scene as its argument; parseJson and copyFrom load it, and toJson serializes
     * it.
     */
    var graphics = AmbienceState(this)
    /**
     * Set to true by every setTrackGain call on a Scene.
     */
    var ended = false

    init {
        isPublished = true
        author = UserRepository.currentUser
        // With no current user, the author stays null and authorId falls back to 0.
        authorId = author?.userId ?: 0
    }

    @Throws(JSONException::class)
    override fun parseJson(jsonObject: JSONObject, forExport: Boolean) {
        sceneId = jsonObject.getInt("sceneId")
        version = jsonObject.getInt("version")
        isPublished = jsonObject.optBoolean("isPublished", true)
        title = jsonObject.getString("title")
        description = jsonObject.getString("description")
        // The author always comes from the current user, never from the JSON.
        author = UserRepository.currentUser
        // Image URLs use optString, so missing keys do not throw, unlike title and description,
        // which use getString.
        iconMobile = jsonObject.optString("ldImageUrl")
        iconFull = jsonObject.optString("hdImageUrl")

        // Tracks may arrive either as a JSON array or as a string holding one
        val tracksValue = jsonObject.get("tracks")
        val jsTracks = if (tracksValue is String) {
            // Wrapping the string in an object literal lets org.json parse it as an array: "[3,5]"
            // becomes {value:[3,5]}, and its "value" array is read back.
            JSONObject("{value:$tracksValue}").getJSONArray("value")
        } else {
            jsonObject.getJSONArray("tracks")
        }
        val count = jsTracks.length()
        // trackCount is set even when it is 0; in that case tracks and trackIds are left
        // unchanged.
        trackCount = count
        if (count > 0) {
            // Either full track objects or plain track ids
            if (jsTracks.get(0) !is Int && jsTracks.get(0) !is String) {
                val total = trackCount
                // Each element must be a JSON object, and each one is wrapped in an
                // AmbienceTrackState.
                tracks = Array<AmbienceTrack>(total) {
                    val track = AmbienceTrack.fromJson(jsTracks.getJSONObject(it))
                    AmbienceTrackState(track)
                }
                trackCount = total
            } else {
                trackIds = Array(trackCount) { jsTracks.getInt(it) }
            }
        }

        val jsVotes = jsonObject.optJSONArray("votes")
        if (jsVotes != null) {
            // Exactly five flags are read; each vote becomes 1 or 0 to match its flag, and an
            // array shorter than five makes getBoolean throw.
            for (i in 0 until 5) {
                voted[i] = jsVotes.getBoolean(i)
                votes[i] = if (voted[i]) 1 else 0
            }
        }

        // The graphics key is required, and getJSONObject throws when it is missing.
        graphics.fromJson(jsonObject.getJSONObject("graphics"))
    }

    override fun setTrackGain(trackIndex: Int, newGain255: Float, clampToCap: Boolean) {
        // Always passes true for clampToCap, whatever the argument is, then marks the scene ended.
        super.setTrackGain(trackIndex, newGain255, true)
        this.ended = true
    }

    fun copyFrom(from: SceneData) {
        sceneId = from.sceneId
        version = from.version
        title = from.title
        description = from.description
        author = UserRepository.currentUser
        isPublished = from.isPublished
        flagged = from.flagged

        // Deep copy
        trackCount = from.trackCount
        // A null source track list gives an empty array, so trackCount ends as 0.
        val trackCopies = from.tracks?.let { fromTracks ->
            Array<AmbienceTrack>(fromTracks.size) { AmbienceTrackState(fromTracks[it]) }
        } ?: arrayOf()
        tracks = trackCopies
        trackCount = trackCopies.size

        for ((i, vote) in from.votes.withIndex()) {
            // The !! throws if any source vote is null.
            votes[i] = vote!!
        }
        for ((i, isVoted) in from.voted.withIndex()) {
            voted[i] = isVoted
        }

        // Graphics are reloaded only when the source has graphicsJson; otherwise the current
        // graphics are kept.
        from.graphicsJson?.let {
            graphics.fromJson(JSONObject(it))
        }
    }

    fun toJson(): JSONObject {
        val jsonScene = JSONObject()
        jsonScene.put("sceneId", sceneId)
        jsonScene.put("version", version)
        jsonScene.put("isPublished", isPublished)
        jsonScene.put("title", title)
        jsonScene.put("description", description)
        jsonScene.put("ldImageUrl", iconMobile)
        jsonScene.put("hdImageUrl", iconFull)
        // A null tracks list exports as an empty JSON array.
        val jsonTracks = tracks?.let { tracksData ->
            ArrayList<JSONObject>(tracksData.size).also { arrl: MutableList<JSONObject> ->
                tracksData.forEach { track: AmbienceTrack ->
                    val jsonTrack = JSONObject()
                    jsonTrack.put("trackId", track.trackId)
                    jsonTrack.put("title", track.title)
                    jsonTrack.put("description", track.description)
                    jsonTrack.put("icon", track.icon)
                    jsonTrack.put("volume", track.volume)
                    jsonTrack.put("originalVolume", track.originalVolume)
                    // The master track is nested under "masterTrack" with its own params and
                    // defaults.
                    if (track.master != null) {
                        val master: Track = track.master!!
                        val jsonMaster = JSONObject()
                        jsonMaster.put("trackId", master.trackId)
                        jsonMaster.put("version", master.version)
                        jsonMaster.put("title", master.title)
                        jsonMaster.put("description", master.description)
                        jsonMaster.put("icon", master.icon)
                        val tParams =
                            ArrayList<JSONObject>(master.params.size).also { arrt: ArrayList<JSONObject> ->
                                master.params.forEach { param: SettingOption ->
                                    val jsonParam = JSONObject()
                                    jsonParam.put("title", param.title)
                                    jsonParam.put(
                                        "type",
                                        if (param.type == 1)
                                            "slider"
                                        else
                                            "dropdown"
                                    )
                                    jsonParam.put(
                                        "values",
                                        if (param.type == 1)
                                            JSONArray(
                                                arrayOf(
                                                    param.minValue.toDouble(),
                                                    param.maxValue.toDouble(),
                                                    param.step.toDouble()
                                                )
                                            )
                                        else
                                            JSONArray(param.choices)
                                    )
                                    arrt.add(jsonParam)
                                }
                            }
                        jsonMaster.put("params", JSONArray(tParams))
                        jsonMaster.put("paramValues", JSONArray(master.defaults))
                        jsonTrack.put("masterTrack", jsonMaster)
                    }
                    jsonTrack.put("paramValues", JSONArray(track.paramValues))
                    arrl.add(jsonTrack)
                }
            }.toTypedArray()
        } ?: arrayOfNulls<AmbienceTrack>(0)
        jsonScene.put("tracks", JSONArray(jsonTracks))
        // Only the voted flags are written, which is the array parseJson reads back into both
        // voted and votes.
        jsonScene.put("votes", JSONArray(voted))
        jsonScene.put("graphics", graphics.toJson())
        return jsonScene
    }
}
