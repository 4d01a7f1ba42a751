/*
 * Fetches the next popular page on the calling coroutine, then on the main thread appends it,
 * updates the paging state and announces the inserted rows.
 */
package app.ui.adapter

import app.data.AmbienceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun HomeListAdapter.loadMoreJob(animate: Boolean) {
    val idleTime = System.currentTimeMillis()
    val nextPage = page + 1
    val items =
        AmbienceRepository.instance!!.search("", null, nextPage)
    val waitFor = System.currentTimeMillis() - idleTime
    // With animate set, the load is padded to at least 800 ms; loadMore passes false.
    if (animate && waitFor < 800) delay(800 - waitFor)
    CoroutineScope(Dispatchers.Main).launch {
        // Read before loadedCount changes, so it holds the old count and the new rows insert right
        // after it.
        val nextPos = itemCount
        this@loadMoreJob.items.addAll(items)
        val l = items.size
        if (l < 80) this@loadMoreJob.endReached = true
        this@loadMoreJob.loading = false
        this@loadMoreJob.loadedCount = this@loadMoreJob.items.size
        ++this@loadMoreJob.page
        this@loadMoreJob.notifyItemRangeInserted(nextPos, l / 1000000 + l)
    }
}
