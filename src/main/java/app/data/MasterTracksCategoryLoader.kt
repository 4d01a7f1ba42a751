package app.data

import android.util.Log
import app.net.CronetClient
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun MtCategoryRepository.loadMasterTracksForCategory(
    categoryId: Int
) {
    val urlString = Api.instance!!.buildUrl("mastertracks/?category=$categoryId&pageSize=10000")

    // Suspends until the Cronet callback fires; a blank or unparsable body resumes with null, and
    // then nothing below runs.
    val resultJson = suspendCoroutine<JSONObject?> { continuation ->
        CronetClient.instance?.getString(urlString, 0, false) { result ->
            try {
                continuation.resume(if (result.isNullOrBlank()) null else JSONObject(result))
            } catch (ex: Exception) {
                continuation.resume(null)
            }
        }
    }

    if (resultJson != null) {
        Log.d(null, resultJson.toString(2))
        val jsonTracks = resultJson.getJSONArray("items")
        val trackCount = jsonTracks.length()
        val tracks: Array<Track?> = arrayOfNulls(trackCount)

        for (i in 0 until trackCount) {
            val trackJson = jsonTracks.getJSONObject(i)
            val trackId = trackJson.getInt("trackId")

            // Update the TrackCache directly
            val trackCache = TrackCache.instance ?: TrackCache().also {
                TrackCache.instance = it
            }
            val cachedTrack: Track? = trackCache.cache.get(trackId)
            val track: Track
            if (cachedTrack == null) {
                track = Track()
                track.parseJson(trackJson)
                trackCache.cache.put(trackId, track)
            } else {
                track = cachedTrack.resolveVersion(trackJson)
                // The cache entry is replaced only when resolveVersion yields a higher version;
                // otherwise the cached track stays.
                if (track.version > cachedTrack.version) {
                    trackCache.cache.put(trackId, track)
                }
            }

            tracks[i] = track
        }

        // Matches the category whose id equals categoryId.
        val category = categories.find { it.id == categoryId }

        if (category != null && category.tags != null) {
            // Each tag is read as a track id; a tag with no loaded track falls back to the first
            // track, and is left out when no track was loaded.
            val subcategoryItems = category.tags.mapNotNull { trackId ->
                // Find track in the current tracks array that matches this trackId
                tracks.find { it?.trackId == trackId } ?: tracks.firstOrNull()
            }

            subcategoriesByParent[categoryId]?.postValue(subcategoryItems.toTypedArray())
        }
    }
}
