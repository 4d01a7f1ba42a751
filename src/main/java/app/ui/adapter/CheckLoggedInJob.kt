/*
 * Fetches recommended scenes, then on the main thread refreshes size-1 rows from row size+3; with
 * size 9 that is rows 12 to 19.
 */
package app.ui.adapter

import app.data.AmbienceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun HomeListAdapter.checkLoggedInJob(size: Int) {
    AmbienceRepository.instance!!.fetchRecommended()
    val range = size - 1
    val start = size + 2
    CoroutineScope(Dispatchers.Main).launch {
        notifyItemRangeChanged(start + 1, range)
    }
}
