package app.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.User
import app.data.UserRepository
import app.ui.holder.NoResultViewHolder
import app.ui.holder.SocialHeaderHolder
import app.ui.holder.UserItemHolder
import com.brirotix.app.R

class FollowAdapter : PayloadAdapter() {

    var headerHolder: SocialHeaderHolder? = null
    var user: User? = null
    var users: Array<User>? = null

    // 1 lists the followers, any other value the followed users
    @JvmField
    var mode = 1

    val userCount: Int
        get() = users?.size ?: 0

    init {
        setHasStableIds(true)
        // Starts with an empty list. user is still null here, so reload only refreshes an absent
        // header.
        setMode(1)
    }

    override fun getItemId(position: Int): Long {
        return when {
            position == 0 -> 0
            // The empty-state row gets id -1.
            position > userCount -> -1
            else -> users?.get(position - 1)?.userId?.toLong() ?: -1
        }
    }

    // The list stays hidden when it is empty, or when another user's social lists are not public
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> 1
            // Users are compared by userId, so with no user and nobody signed in the list counts
            // as the own one. Hidden lists keep 2 rows whatever users holds.
            users?.isEmpty() == true || (user?.userId != UserRepository.currentUser?.userId && user?.publicSocial != true) -> 6
            else -> 5
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        return when (viewType) {
            5 -> {
                UserItemHolder(parent)
            }

            6 -> {
                // Needs the header to exist already; the !! throws otherwise.
                NoResultViewHolder(parent, headerHolder!!.itemView)
            }

            else -> {
                // Any type other than 5 and 6 gets the header, built once and reused.
                val holder = headerHolder
                if (holder == null) {
                    val header = SocialHeaderHolder(parent, this)
                    headerHolder = header
                    user?.let {
                        header.nameText.text = it.name
                    }
                    updateHeader()
                    header
                } else {
                    holder
                }
            }
        }
    }

    override fun getItemCount(): Int = when {
        users?.isEmpty() == true || (user?.userId != UserRepository.currentUser?.userId && user?.publicSocial != true) -> 2
        else -> userCount + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            5 -> {
                holder as UserItemHolder
                if (position > 0 && position <= userCount) {
                    // Missing entries bind user id 0.
                    holder.bindItem(users?.get(position - 1)?.userId ?: 0)
                } else {
                    holder.bindItem(0)
                }
            }

            6 -> {
                holder as NoResultViewHolder
                holder.showEmptyState(
                    when {
                        // Own lists use state 5 for followers and 6 for followed users. Other
                        // users get 7 or 8 when public and 17 or 18 when private.
                        user == UserRepository.currentUser ->
                            when (mode) {
                                1 -> 5
                                else -> 6
                            }

                        else ->
                            when (mode) {
                                1 ->
                                    when {
                                        user?.publicSocial ?: false -> 7
                                        else -> 17
                                    }
                                else ->
                                    when {
                                        user?.publicSocial ?: false -> 8
                                        else -> 18
                                    }
                            }
                    },
                    null
                )
            }
        }
    }

    fun setMode(mode: Int) {
        this.mode = mode

        // Read before users is cleared, as clearing changes itemCount.
        val count = itemCount
        // With no user, reload leaves the list empty after the switch.
        users = null
        // Only the rows that clearing drops are removed here (none when the lists are hidden, as
        // they keep 2 rows); reload replaces the rest.
        notifyItemRangeRemoved(1, count - itemCount)
        reload()
    }

    fun updateHeader() {
        headerHolder?.let { header ->
            val followerCount = user?.followersCount ?: -1
            val followingCount = user?.followingCount ?: -1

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
        }
    }

    fun reload() {
        updateHeader()

        user?.let {
            val count = itemCount
            users = when (mode) {
                1 -> it.followers
                else -> it.following
            }.value

            // All rows after the header are dropped and reinserted rather than diffed. The header
            // is always counted, so count - 1 is never negative.
            notifyItemRangeRemoved(1, count - 1)
            notifyItemRangeInserted(1, itemCount - 1)
        }
    }
}
