/*
 * Feeds a RecyclerView with a user collection: row 0 is one shared UserHeaderHolder and later rows
 * are tracks from the user's ambiences or favorites, picked by mode. The header is built on the
 * first request for view type 1 and reused afterwards. The empty-state row borrows that header's
 * view, so the header must exist before an empty row is created. refresh copies the selected list
 * from user into tracks and reports the whole body as removed and then reinserted.
 */
package app.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.SceneData
import app.data.User
import app.ui.holder.AmbienceHolder
import app.ui.holder.NoResultViewHolder
import app.ui.holder.UserHeaderHolder

class CollectionAdapter : PayloadAdapter() {

    var headerHolder: UserHeaderHolder? = null
    var user: User? = null
    var tracks: Array<SceneData>? = null

    // 1 lists the user's own ambiences, 2 the favorites
    var mode = 1

    val trackCount: Int
        get() = tracks?.size ?: 0

    init {
        setHasStableIds(true)
    }

    /**
     * The header has id 0, and rows past the tracks get -1, such as the empty-state row at
     * position 1 when tracks is empty. A track row at position 3 gets the sceneId of tracks[2].
     */
    override fun getItemId(position: Int): Long {
        return when {
            position == 0 -> 0
            position > trackCount -> -1
            else -> tracks?.get(position - 1)?.sceneId?.toLong() ?: -1
        }
    }

    // Favorites of a user who keeps them private show the empty state instead
    override fun getItemViewType(position: Int): Int =
        when {
            position == 0 -> 1
            (mode != 2 || user?.publicFavorites ?: false) && (tracks?.isNotEmpty() ?: true) -> 2
            else -> 6
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val holder = headerHolder
                if (holder == null) {
                    val header = UserHeaderHolder(parent, this)
                    headerHolder = header
                    user?.let {
                        header.bindUser(it)
                    }
                    refreshHeader()
                    header
                } else {
                    holder
                }
            }

            2 -> {
                AmbienceHolder(parent, null)
            }

            else -> {
                NoResultViewHolder(parent, headerHolder!!.itemView)
            }
        }
    }

    /**
     * A null tracks counts as non-empty, so before loading only the header row shows (1 row). An
     * empty array or hidden favorites give the header plus one empty-state row.
     */
    override fun getItemCount(): Int = when {
        (mode != 2 || user?.publicFavorites ?: false) && (tracks?.isNotEmpty() ?: true) -> trackCount + 1
        else -> 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            2 -> {
                holder as AmbienceHolder
                if (position > 0 && position <= trackCount) {
                    holder.bindAmbience(tracks?.get(position - 1))
                } else {
                    holder.bindAmbience(null)
                }
            }

            6 -> {
                holder as NoResultViewHolder
                holder.showEmptyState(
                    when {
                        mode == 1 -> 4
                        user?.publicFavorites ?: false -> 3
                        else -> 13
                    },
                    null
                )
            }
        }
    }

    fun refreshHeader() {
        headerHolder?.refresh()
    }

    fun refresh() {
        headerHolder?.refresh()

        user?.let {
            // count is read before tracks changes so the removal covers the old body rows; e.g. 4
            // old rows remove 3, then 6 new rows insert 5.
            val count = itemCount
            tracks = when (mode) {
                1 -> it.ambiences
                else -> it.favorites
            }.value

            notifyItemRangeRemoved(1, count - 1)
            notifyItemRangeInserted(1, itemCount - 1)
        }
    }
}
