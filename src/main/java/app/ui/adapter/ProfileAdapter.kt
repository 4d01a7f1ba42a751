/*
 * Feeds a RecyclerView with a user profile: row 0 is one ProfileHeaderHolder, built on first
 * request and reused, and later rows list the user's own ambiences (mode 1, with statistics) or
 * favorites. updateHeader fills the header's counters and the summed play statistics from user.
 * reload copies the selected list into tracks and reports only the size difference plus the shared
 * rows as changed. Every bind also shows or hides the header's statistics block, depending on
 * whether mode 1 has any tracks. The empty-state row reuses the header's view, so row 0 has to be
 * created first.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.Utils
import app.data.SceneData
import app.data.User
import app.ui.holder.AmbienceHolder
import app.ui.holder.AmbienceStatsHolder
import app.ui.holder.NoResultViewHolder
import app.ui.holder.ProfileHeaderHolder
import com.brirotix.app.R
import kotlin.math.min

class ProfileAdapter : PayloadAdapter() {

    var headerHolder: ProfileHeaderHolder? = null
    var user: User? = null
    var tracks: Array<SceneData>? = null

    // 1 lists the user's own ambiences, any other value the favorites
    var mode = 1

    val trackCount: Int
        get() = tracks?.size ?: 0

    init {
        setHasStableIds(true)
    }

    /**
     * Header is id 0 and positions past the tracks get -1, as the empty-state row at position 1
     * does; position 2 gets the sceneId of tracks[1].
     */
    override fun getItemId(position: Int): Long {
        return when {
            position == 0 -> 0
            position > trackCount -> -1
            else -> tracks?.get(position - 1)?.sceneId?.toLong() ?: -1
        }
    }

    // View types: 1 header, 2 ambience, 3 ambience with statistics, 6 empty state
    override fun getItemViewType(position: Int): Int =
        when {
            position == 0 -> 1
            // A null tracks is not empty, so before loading no empty-state row is chosen and
            // getItemCount yields only the header row.
            tracks?.isEmpty() ?: false -> 6
            mode == 1 -> 3
            else -> 2
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val holder = headerHolder
                if (holder == null) {
                    val header = ProfileHeaderHolder(parent, this)
                    headerHolder = header
                    user?.let {
                        header.apply {
                            nameText.text = it.name
                            userHeader.user = it
                        }
                    }
                    updateHeader()
                    header
                } else {
                    holder
                }
            }

            3 -> {
                AmbienceStatsHolder(parent)
            }

            2 -> {
                AmbienceHolder(parent, null)
            }

            else -> {
                // Needs headerHolder to be set already, which holds once row 0 has been created.
                NoResultViewHolder(parent, headerHolder!!.itemView)
            }
        }
    }

    override fun getItemCount(): Int = when {
        tracks?.isEmpty() ?: false -> 2
        else -> trackCount + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            3 -> {
                holder as AmbienceStatsHolder
                if (position > 0 && position <= trackCount) {
                    holder.bindAmbience(tracks?.get(position - 1))
                } else {
                    holder.bindAmbience(null)
                }
            }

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
                        // Favorites (any mode other than 1) show state 1, the user's own ambiences
                        // state 2.
                        mode != 1 -> 1
                        else -> 2
                    },
                    null
                )
            }
        }

        // Update header state
        headerHolder?.let { header ->
            val hasStats = mode == 1 && trackCount > 0
            // This runs on every bind; header.hasTracks remembers the last shown state, so the
            // seven statistics views are only touched when stats appear or vanish, e.g. switching
            // to favorites or loading an empty list hides them.
            if (hasStats != header.hasTracks) {
                header.hasTracks = hasStats
                val visibility = when {
                    hasStats -> View.VISIBLE
                    else -> View.GONE
                }
                header.tracksTitle.visibility = visibility
                header.playsCountText.visibility = visibility
                header.playsText.visibility = visibility
                header.lengthText.visibility = visibility
                header.lengthLabel.visibility = visibility
                header.favesCountText.visibility = visibility
                header.favesText.visibility = visibility
            }
        }
    }

    fun updateHeader() {
        headerHolder?.let { header ->
            val followerCount = user?.followersCount ?: -1
            val followingCount = user?.followingCount ?: -1
            val ambienceCount = user?.scenesCount ?: -1
            val favoriteCount = user?.favoritesCount ?: -1

            header.followersCountText.text = when {
                followerCount >= 0 -> followerCount.toString()
                else -> "-"
            }

            header.followersText.text = header.itemView.context.getString(
                when {
                    followerCount > 1 || followerCount < 0 -> R.string.count_followers_text
                    else -> R.string.count_follower_text
                }
            )

            header.followingCountText.text = when {
                followingCount >= 0 -> followingCount.toString()
                else -> "-"
            }

            header.ambiencesCountText.text = when {
                ambienceCount >= 0 -> ambienceCount.toString()
                else -> "-"
            }

            header.ambiencesText.text = header.itemView.context.getString(
                when {
                    ambienceCount > 1 || ambienceCount < 0 -> R.string.count_ambiences_text
                    else -> R.string.count_ambience_text
                }
            )

            header.favoritesCountText.text = when {
                favoriteCount >= 0 -> favoriteCount.toString()
                else -> "-"
            }

            header.favoritesText.text = header.itemView.context.getString(
                when {
                    favoriteCount > 1 || favoriteCount < 0 -> R.string.count_favorites_text
                    else -> R.string.count_favorite_text
                }
            )

            // Totals are summed over the user's own ambiences whatever the mode, so the header
            // shows the same statistics while favorites are listed; plays and faves take the
            // singular label for 0 or 1.
            var plays = 0
            var faves = 0
            var duration = 0

            user?.ambiences?.value?.forEach {
                duration += it.playsLength
                plays += it.playsCount
                faves += it.favorites
            }

            header.playsCountText.text = Utils.formatCount(plays)
            header.playsText.text = header.itemView.context.getString(
                when {
                    plays > 1 -> R.string.stats_plays_text
                    else -> R.string.stats_play_text
                }
            )

            header.favesCountText.text = Utils.formatCount(faves)
            header.favesText.text = header.itemView.context.getString(
                when {
                    faves > 1 -> R.string.stats_faves_text
                    else -> R.string.stats_fave_text
                }
            )

            header.lengthText.text = Utils.formatAge(duration)
        }
    }

    fun reload() {
        updateHeader()

        user?.let {
            // oldCount is read before tracks changes; only the difference is inserted or removed
            // at the tail, then the rows both lists share below the header are marked changed.
            val oldCount = itemCount
            tracks = when (mode) {
                1 -> it.ambiences
                else -> it.favorites
            }.value

            // Going from 3 rows to 5 inserts 2 at position 3 and changes rows 1-2; going from 5 to
            // 2 removes 3 at position 2 and changes row 1; equal counts fall into the removal
            // branch with a count of 0.
            when {
                itemCount > oldCount -> notifyItemRangeInserted(
                    oldCount,
                    itemCount - oldCount
                )
                else -> notifyItemRangeRemoved(
                    itemCount,
                    oldCount - itemCount
                )
            }

            // With only the header before or after, min is 1 and the changed range is empty.
            notifyItemRangeChanged(1, min(oldCount, itemCount) - 1)
        }
    }
}
