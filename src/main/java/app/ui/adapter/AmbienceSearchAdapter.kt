/*
 * Pages scene search results into a list with a header row at position 0, ad rows placed
 * periodically among the scene rows, and a single no-result row when a search finds nothing.
 * loadMore fetches the next page on the IO dispatcher and applies it on the main thread, appending
 * items and announcing the inserted rows. Binding a scene row near the end of the loaded data
 * triggers the next page. setQuery clears all paging state and starts a fresh load. The header
 * holder is cached once created, and the no-result row is built from its view.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.AmbienceRepository
import app.data.SceneData
import app.ui.holder.AdHolder
import app.ui.holder.AmbienceHolder
import app.ui.holder.NoResultViewHolder
import app.ui.holder.SearchHeaderHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AmbienceSearchAdapter : PayloadAdapter() {
	private var items = ArrayList<SceneData>()
	private val pageSize = 80
	private val adSize = 1
	/**
	 * One ad row follows each run of adFrequency scene rows, so the position period is adFrequency
	 * + adSize; at this value no ad appears before a million scenes.
	 */
	private val adFrequency = 1000000
	private var loading = false
	private var emptyResults = false
	private var endReached = false
	private var loadedCount = 0
	private var query: String = ""
	@JvmField var tag: String? = null
	private var page = 0
	private var header: SearchHeaderHolder? = null

	init {
		setHasStableIds(true)
		loadMore()
	}

	override fun getItemCount(): Int {
		// In the empty state there is the header plus one no-result row; otherwise the header,
		// every item, and one row per full ad period, so 160 items give 161 rows.
		return if (emptyResults)
			2
		else
			items.size + 1 + items.size / (adFrequency + adSize)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (viewType) {
			1 -> header ?: SearchHeaderHolder(parent, this).also {
				header = it
				it.popularTitle.visibility = if (query.isEmpty()) View.VISIBLE else View.GONE
			}
			2 -> AmbienceHolder(parent, null)
			100 -> AdHolder(parent)
			else -> NoResultViewHolder(parent, header!!.itemView)
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
		when (holder.itemViewType) {
			2 -> {
				// map the adapter position to an item index, skipping ad slots
				val ptr = pos - 1
				// Example: pos 5 gives ptr 4, auxIdx 0 and idx 4, the fifth scene.
				val auxIdx = (ptr / (adFrequency + adSize)) * adFrequency
				val idx = auxIdx + (pos - 1) % (adFrequency + adSize)
				(holder as AmbienceHolder).bindAmbience(if (idx <= items.size) items[idx] else null)
				// With 80 items loaded, binding any idx above 20 requests the next page; the
				// loading flag turns repeat calls into no-ops until that page lands.
				if (idx > loadedCount - pageSize + 20) loadMore()
			}
			6 -> (holder as NoResultViewHolder).showEmptyState(20, query)
		}
	}

	override fun getItemViewType(i: Int) =
		when {
			i == 0 -> 1
			emptyResults -> 6
			(i - 1) % (adFrequency + adSize) == adFrequency -> 100
			else -> 2
		}

	override fun getItemId(i: Int): Long {
		when {
			// The header and the no-result row get fixed negative ids, and ad rows get ids offset
			// from their position.
			i == 0 -> return -3
			emptyResults -> return -2
			getItemViewType(i) == 100 -> return 1000000000 + i.toLong()
		}

		val ptr = i - 1
		val auxIdx = (ptr / (adFrequency + adSize)) * adFrequency
		val idx = auxIdx + (ptr % (adFrequency + adSize))
		if (idx < items.size)
			return items[idx].sceneId?.toLong() ?: -1
		return -1
	}

	fun loadMore() {
		// The lock makes the check-and-set of loading atomic, so only one fetch runs at a time;
		// reset clears the flag before it loads again.
		synchronized(this) {
			if (loading || endReached)
				return
			loading = true
		}
		// The query and tag are captured so a result that arrives after setQuery changed them is
		// dropped; checked on the main thread, where setQuery runs.
		val q = query
		val t = tag
		CoroutineScope(Dispatchers.IO).launch {
			val result = AmbienceRepository.instance!!.search(query, tag, page + 1)
			CoroutineScope(Dispatchers.Main).launch {
				if (query != q || tag != t)
					return@launch
				val pos = itemCount
				val count = result.size
				items.addAll(result)
				// A page shorter than pageSize marks the end, and if nothing was collected at all
				// the adapter switches to the empty state.
				if (result.size < pageSize) {
					endReached = true
					emptyResults = items.isEmpty()
				}
				loadedCount = items.size
				page++
				if (emptyResults)
					// In the empty state only the single no-result row after the header is
					// announced.
					notifyItemRangeInserted(1, 1)
				else
					notifyItemRangeInserted(pos, count)
				loading = false
			}
		}
	}

	fun reset() {
		val count = itemCount
		items = ArrayList()
		// This removes every row except the header, using the count taken before items was
		// replaced.
		notifyItemRangeRemoved(1, count - 1)
		emptyResults = false
		endReached = false
		loadedCount = 0
		page = 0
		loading = false
		loadMore()
	}

	fun setQuery(value: String) {
		if (value != query) {
			query = value
			reset()
			header?.apply {
				popularTitle.visibility = if (query.isBlank()) View.VISIBLE else View.GONE
			}
		}
	}
}
