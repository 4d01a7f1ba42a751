/*
 * Drives a home feed list with a fixed top block and a growing popular list. Position 0 is the
 * mood header, 1 the mood chooser, 2–10 the selection, 11–19 recommended when logged in, then
 * popular. getSectionType and getDataIndex turn a position into a section and an index inside it,
 * and getItemViewType, getItem, getItemId and onBindViewHolder all build on that pair. Selection
 * and recommended come from AmbienceRepository and are refreshed by coroutines started in init.
 * Popular pages are appended to items by loadMoreJob, which also clears loading.
 */
package app.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppState
import app.data.AmbienceRepository
import app.data.SceneData
import app.data.UserRepository
import app.ui.holder.AdHolder
import app.ui.holder.AmbienceHolder
import app.ui.holder.MoodChoiceHolder
import app.ui.holder.PlaceholderHolder
import app.ui.holder.TextRowHolder
import app.ui.imageload.LoadingPlaceholderView
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeListAdapter() : PayloadAdapter() {

    /**
     * Set by loadMoreJob once a page returns fewer than 80 scenes; after that loadMore returns at
     * once.
     */
    var endReached = false
    /**
     * Mirrors items.size and is written by loadMoreJob on the main thread; getItemCount and the
     * popular paging threshold read it.
     */
    var loadedCount = 0
    var page = 0
    val items = ArrayList<SceneData>()
    /**
     * Decides whether the recommended block at 11–19 exists; init overwrites it from
     * UserRepository.user, and getItemCount, getDataIndex and getSectionType all switch on it.
     */
    var loggedIn = AppState.loggedIn.value == true

    companion object {
        private const val TYPE_HEADER = 4
        private const val TYPE_AMBIENCE = 2
        private const val TYPE_PLACEHOLDER = -2
        private const val TYPE_MOOD_CHOICE = 16
        private const val TYPE_AD = 100
        private const val SECTION_SELECTION = 1
        private const val SECTION_RECOMMENDED = 2
        private const val SECTION_MOOD = 0
        private const val SECTION_POPULAR = 3
    }

    var loading = false

    init {
        setHasStableIds(true)
        loadMore()
        loggedIn = UserRepository.user != null
        // Selection rows are 3 to 10, with 2 as the header, so once fetchSelection returns, 8 rows
        // from 3 are refreshed on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            AmbienceRepository.instance!!.fetchSelection()
            val last = 9
            CoroutineScope(Dispatchers.Main).launch {
                notifyItemRangeChanged(3, last - 1)
            }
        }
        // Recommended rows follow the header at 11: start + 1 = 12 and range = 8 cover rows 12 to
        // 19.
        if (loggedIn) CoroutineScope(Dispatchers.IO).launch {
            AmbienceRepository.instance!!.fetchRecommended()
            val last = 9
            val range = last - 1
            val start = last + 2
            CoroutineScope(Dispatchers.Main).launch {
                notifyItemRangeChanged(start + 1, range)
            }
        }
    }

    fun loadMore() {
            // Checking and setting under one lock stops two binds from starting two page loads;
            // loadMoreJob clears loading when the page lands.
            synchronized(this) {
                if (loading || endReached) return
                loading = true
            }
            CoroutineScope(Dispatchers.IO).launch { loadMoreJob(false) }
    }

    /**
     * Count is loadedCount, plus loadedCount / 1000000 extra rows, plus one popular header, plus
     * the fixed rows: 20 when logged in, else 11. With 80 loaded that gives 101 or 92.
     */
    override fun getItemCount() =
        loadedCount.plus(loadedCount / 1000000 + 1).let { count ->
            if (loggedIn) count + 11 + 9 else count + 10 + 1
        }

    override fun getItemViewType(position: Int) =
        when (position) {
            0 -> TYPE_HEADER
            1 -> TYPE_MOOD_CHOICE
            else -> when (getDataIndex(position)) {
                0 -> TYPE_HEADER
                // data index 1000001 is an ad slot
                1000001 -> TYPE_AD
                else -> if (getItem(position) == null) TYPE_PLACEHOLDER else TYPE_AMBIENCE
            }

        }

    /**
     * The section sits in the billions place so equal scene ids in different sections stay
     * distinct; popular scene 42 gives 3000000042, and a header gives section × 1000000000.
     */
    override fun getItemId(position: Int) =
        getSectionType(position) * 1000000000L +
                when (getItemViewType(position)) {
                    TYPE_AMBIENCE -> getItem(position)?.sceneId?.toLong() ?: position.toLong()
                    TYPE_HEADER -> 0L
                    else -> position.toLong()
                }


    /**
     * The only other type getItemViewType returns is TYPE_HEADER, which gets a text row that
     * onBindViewHolder restyles.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        TYPE_AD -> AdHolder(parent)
        TYPE_AMBIENCE -> AmbienceHolder(parent, null)
        TYPE_MOOD_CHOICE -> MoodChoiceHolder(parent)
        TYPE_PLACEHOLDER -> PlaceholderHolder(parent.context)
        else -> TextRowHolder(parent, R.style.h2Title, 20, 15, 24)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_AMBIENCE -> (holder as AmbienceHolder).apply {
                bindAmbience(getItem(position))
                // Popular asks for its next page 20 rows into the last one loaded.
                if (getSectionType(position) == SECTION_POPULAR && getDataIndex(position) > loadedCount - 80 + 20) loadMore()
            }
            TYPE_HEADER -> (holder as TextRowHolder).apply {
                // Only the top mood header uses the larger style; other headers are restyled
                // because holders are reused.
                if (position == 0) applyStyle(R.style.h2Title, 20, 15, 24)
                else applyStyle(R.style.h3Title, 15, 16, 24)
                val titleRes = when (getSectionType(position)) {
                    SECTION_SELECTION -> R.string.our_selection
                    SECTION_RECOMMENDED -> R.string.recommended_for_you
                    SECTION_MOOD -> R.string.whats_your_mood
                    else -> R.string.popular_ambiences
                }
                (itemView as TextView).apply { setText(resources.getText(titleRes)) }
            }
        }


    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Placeholders pulse while attached; onViewRecycled stops them through cancelled.
        if (holder.itemViewType == TYPE_PLACEHOLDER)
            (holder.itemView as LoadingPlaceholderView).pulse()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == TYPE_PLACEHOLDER)
            (holder.itemView as LoadingPlaceholderView).cancelled =
                true
    }


    /**
     * Drops the header slot, then removes one index per 1000001 so the ad slot is skipped: data
     * index 1000002 maps to list index 1000000. Indices outside the list return null.
     */
    private fun getItem(position: Int): SceneData? {
        var dataPosition = getDataIndex(position)
        dataPosition -= 1

        val block = dataPosition / 1000001
        dataPosition = block * 1000000 + dataPosition % 1000001
        return when (getSectionType(position)) {
            SECTION_SELECTION -> if (dataPosition in 0 until AmbienceRepository.featured.size) {
                AmbienceRepository.featured[dataPosition]
            } else null
            SECTION_RECOMMENDED -> if (dataPosition in 0 until AmbienceRepository.recommended.size) {
                AmbienceRepository.recommended[dataPosition]
            } else null
            SECTION_POPULAR -> if (dataPosition in 0 until items.size) {
                items[dataPosition]
            } else null
            SECTION_MOOD -> null
            else -> null
        }
    }

    /**
     * Gives the index inside the section, with 0 as its header: logged-in position 20 gives 0 and
     * 21 gives 1, while logged-out popular starts at 11.
     */
    private fun getDataIndex(position: Int): Int {
        return when (position) {
            0 -> 0
            1 -> 1
            in 2..10 -> position - (1 + 1)
            else -> when (loggedIn) {
                true -> if (position >= 20) position - 20 else position - 11
                false -> position - 11
            }
        }
    }

    /**
     * Logged-out lists have no recommended section, so popular begins at 11 instead of 20.
     */
    private fun getSectionType(position: Int): Int {
        return when (loggedIn) {
            true -> when (position) {
                0, 1 -> SECTION_MOOD
                in 2..10 -> SECTION_SELECTION
                in 11..19 -> SECTION_RECOMMENDED
                else -> SECTION_POPULAR
            }
            false -> when (position) {
                0, 1 -> SECTION_MOOD
                in 2..10 -> SECTION_SELECTION
                else -> SECTION_POPULAR
            }
        }
    }

}
