/*
 * Pages scenes of one type into a list with a header at position 0 and an ad row after every
 * 1000000 scenes. Setting query to a new value resets the list and loads from page 1. loadMore
 * fetches from the repository on the IO dispatcher and applies the page on the main dispatcher,
 * where it also clears the fragment's swipeRefresh refreshing state. Binding near the end of the
 * loaded scenes requests the next page, and updateIfNeeded resets the list when a fresh first page
 * differs from what is shown.
 */
package app.ui.adapter

import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.data.AmbienceRepository
import app.data.SceneData
import app.ui.fragment.MoodFragment
import app.ui.fragment.SwipeRefreshRunnable
import app.ui.holder.AdHolder
import app.ui.holder.AmbienceHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MoodListAdapter(val type: String, val root: ViewGroup) : PayloadAdapter() {
    init {
        setHasStableIds(true)
    }

    var endReached  = false
    var loading     = false
    var moodCount   = 0
    var page        = 0
    var moods       = ArrayList<SceneData>()

    /**
     * When the previous query was not blank, a SwipeRefreshRunnable is posted to the fragment's
     * handler 50 ms later; an applied page removes it if it has not run yet.
     */
    var query       = ""
        set(value) {
            if (value != field) {
                if (field.isNotBlank()) {
                    val frag = FragmentManager.findFragment<MoodFragment>(root)
                    frag.handler.postDelayed(SwipeRefreshRunnable(frag), 50L)
                }
                field = value
                reset(false)
            }
        }

    // 1: header, 100: ad slot after every 1000000 moods, 2: mood
    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            1
        else if ((position - 1) % 1000001 == 1000000)
            100
        else
            2
    }

    override fun getItemCount(): Int {
        // Below 1000001 scenes this is 0, so the count is the scenes plus the header.
        val adCount = (moodCount / 1000001).toInt()
        return moodCount + 1 + adCount
    }

    override fun getItemId(position: Int): Long {
        return when (getItemViewType(position)) {
            1 -> 0
            2 -> {
                val dataPosition = (position - 1)
                // Skips the ad rows before this one: each block of 1000001 rows holds 1000000
                // scenes, so dataPosition 1000001 maps to scene 1000000.
                val offset = (dataPosition / 1000001) * 1000000
                val position2 = dataPosition % 1000001 + offset
                moods[position2].sceneId.toLong()
            }
            else -> 1000000000L + position
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, _position: Int) {
        val position = _position
        when (viewHolder.itemViewType) {
            2 -> {
                val dataPosition = (position - 1)
                val offset = (dataPosition / 1000001) * 1000000
                val position2 = dataPosition % 1000001 + offset
                viewHolder as AmbienceHolder
                viewHolder.bindAmbience(
                    if (position2 < moods.size) moods[position2] else null
                )
                // This is moodCount minus 60, so with 160 scenes loaded, indexes past 100 ask for
                // the next page.
                if (position2 > moodCount - 80 + 20) {
                    loadMore(false)
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> AmbienceHolder(viewGroup, type)
            100 -> AdHolder(viewGroup)
            else -> MoodPickerHolder(this, viewGroup, type)
        }
    }

    fun loadMore(refresh: Boolean) {
        synchronized(this) {
            // A refresh may load even after the end was reached; an active load still blocks it.
            if (loading || (endReached && !refresh))
                return
            loading = true
        }
        // reset replaces moods, so a load that a reset overtook is dropped on arrival.
        val list = moods
        CoroutineScope(Dispatchers.IO).launch {
            val start = System.currentTimeMillis()
            val results = AmbienceRepository.instance!!.fetchMoodList(type, query, page + 1, refresh)
            val end = System.currentTimeMillis()

            // A refresh takes at least 800 ms: a 300 ms fetch waits another 500 ms.
            if (refresh && (end - start) < 800L) {
                delay(800L - (end - start))
            }

            CoroutineScope(Dispatchers.Main).launch {
                if (list !== moods)
                    return@launch
                // Read before appending, so it is the row index where the new rows start, with the
                // header and ad rows counted.
                val oldMoodCount = itemCount
                Log.d(null, "Applying mood list")
                val frag = FragmentManager.findFragment<MoodFragment>(root)
                // Removes all pending handler callbacks, including any SwipeRefreshRunnable posted
                // by the query setter.
                frag.handler.removeCallbacksAndMessages(null)
                frag.swipeRefresh?.isRefreshing = false
                val count = results.size
                moods.addAll(results)

                // Fewer than 80 results marks the last page.
                if (count < 80) {
                    endReached = true
                }

                loading = false
                moodCount = moods.size

                ++page
                notifyItemRangeInserted(oldMoodCount, count)
            }
        }
    }

    fun reset(refresh: Boolean = false) {
        val oldCount = itemCount
        moods = ArrayList()
        // Removes every row except the header.
        notifyItemRangeRemoved(1, oldCount - 1)

        endReached  = false
        moodCount   = 0
        page        = 0
        // Cleared so the loadMore below runs even while an earlier fetch is in flight; that
        // fetch's result is dropped.
        loading     = false
        loadMore(refresh)
    }

    /**
     * Fetches page 1 again and resets only if a returned scene differs in id from the one at the
     * same index, or lies beyond the loaded list.
     */
    suspend fun updateIfNeeded() {
        val newMoods = AmbienceRepository.instance!!.fetchMoodList(type, query, 1, false)
        if (newMoods.withIndex().any { (index, value) -> index >= moods.size || value.sceneId != moods[index].sceneId }) {
            reset(false)
        }
    }
}
