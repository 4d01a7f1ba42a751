/*
 * Fetches the credits JSON for one scene, flattens it into Credit rows and hands them to a
 * CreditsAdapter on the main thread.
 */
package app.ui.adapter

import android.util.Log
import app.data.AmbienceRepository
import app.data.SceneData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreditsLoader(private val ambience: SceneData, private val adapter: CreditsAdapter) {

	suspend fun load() {
		// A null response or a response without "tracks" ends the load without touching the
		// adapter.
		val credits = AmbienceRepository.instance!!.fetchCredits(ambience.sceneId) ?: return
		Log.d(null, credits.toString())
		if (!credits.has("tracks")) return
		val list = ArrayList<CreditsAdapter.Credit>()
		credits.getJSONArray("tracks").apply {
			for (i in 0 until length()) {
				val track = getJSONObject(i)
				// Each track adds its own row first, then its nested credits.
				list.add(CreditsAdapter.Credit(track, ambience))
				track.optJSONArray("credits")?.apply {
					for (j in 0 until length())
						list.add(CreditsAdapter.Credit(getJSONObject(j), ambience))
				}
			}
		}
		CoroutineScope(Dispatchers.Main).launch {
			adapter.credits = list.toTypedArray()
			// The rows are inserted from position 1, after the header.
			adapter.notifyItemRangeInserted(1, adapter.getCreditCount())
		}
	}
}
