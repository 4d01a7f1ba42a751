/*
 * Feeds a RecyclerView either a combined notifications screen or a news-only list, chosen by mode.
 * In notifications mode the rows are a news header, up to three news items, a show-more row, a
 * notifications header, then the notifications; news mode shows the header and every news item.
 * getItem maps positions into the repositories' live data and asks for another page near the end.
 * The show-more holder is a single shared instance, which lets the mode setter hide it.
 */
package app.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.core.AppState
import app.data.NotificationMessage
import app.data.NewsRepository
import app.data.NotificationsRepository
import app.ui.holder.BaseViewHolder
import app.ui.holder.NotificationHolder
import app.ui.holder.TextRowHolder
import com.brirotix.app.R

class NotificationsAdapter : PayloadAdapter() {

    /**
     * Hides the shared show-more row, then reports all rows after position 0 as removed and the
     * new mode's rows as inserted, keeping the header bound. itemCount must be read before field
     * changes, since it depends on mode.
     */
    var mode: Int = MODE_NOTIFICATIONS
        set(value) {
            if (field != value) {
                showMoreHolder?.itemView?.alpha = 0f
                val previousItemCount = itemCount
                field = value
                notifyItemRangeRemoved(1, previousItemCount - 1)
                val updatedCount = itemCount - 1
                notifyItemRangeInserted(1, updatedCount)
            }
        }

    /**
     * Only the sizes of these arrays are used here; row data is read from the repositories' live
     * data.
     */
    var newsItems: Array<NotificationMessage> = emptyArray()
    var notificationItems: Array<NotificationMessage> = emptyArray()
    private var showMoreHolder: ShowMoreViewHolder? = null

    init {
        setHasStableIds(true)
        // Runs the mode setter, so a logged-out user starts on the news-only list.
        mode = if (AppState.loggedIn.value != true) MODE_NEWS else MODE_NOTIFICATIONS
    }

    override fun getItemCount(): Int {
        return when (mode) {
            MODE_NOTIFICATIONS -> getContentCount() + notificationItems.size
            else               -> newsItems.size + 1
        }
    }

    /**
     * News header, at most three news rows, the show-more row and the notifications header: with 5
     * news items this is 3 + 3 = 6, so notifications start at position 6.
     */
    fun getContentCount(): Int {
        return newsItems.size.coerceAtMost(3) + 3
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (mode) {
            MODE_NOTIFICATIONS -> {
                when (position) {
                    0 -> (holder as TextRowHolder).setText(holder.itemView.context.getString(R.string.notifs_news))
                    // The show-more row is visible only when there is at least one news item.
                    getContentCount() - 2 -> holder.itemView.alpha = if (mode != MODE_NEWS && newsItems.isNotEmpty()) 1f else 0f
                    getContentCount() - 1 -> (holder as TextRowHolder).setText(holder.itemView.context.getString(R.string.notifs_notifications))
                    else -> (holder as NotificationHolder).bind(getItem(position))
                }
            }

            else -> {
                when (position) {
                    0 -> (holder as TextRowHolder).setText(holder.itemView.context.getString(R.string.notifs_news))
                    else -> (holder as NotificationHolder).bind(getItem(position))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            TEXT_ROW_VIEW -> TextRowHolder(parent, R.style.NotificationsHeaderStyle, 20, 20, 20)
            SHOW_MORE_VIEW -> {
                // Reuses the cached holder, so only one show-more row is ever created.
                showMoreHolder ?: ShowMoreViewHolder(parent).apply {
                    showMoreHolder = this
                    itemView.alpha = if (mode != MODE_NEWS && newsItems.isNotEmpty()) 1f else 0f
                }
            }
            else -> NotificationHolder(parent)
        }
    }

    fun getItem(position: Int): NotificationMessage? {
        return when (mode) {
            MODE_NOTIFICATIONS -> {
                val count = getContentCount()
                when {
                    position == 0                                -> null
                    position == count - 2 || position == count -1 -> null
                    // News rows come straight from NewsRepository's live data, offset by the
                    // header, so position 1 is news entry 0.
                    position in 1 .. count - 3                   -> NewsRepository.newsItemsLiveData.value?.get(position - 1)
                    else                                         -> {
                        // With 6 content rows, position 6 is entry 0. If fewer than PAGE_SIZE
                        // loaded entries lie beyond it and the end is not reached, pageLimit grows
                        // by 20 and a page is requested before the entry is returned.
                        val actX = position - count
                        if (actX + PAGE_SIZE > (NotificationsRepository.notificationsLiveData.value?.size ?: 0) && NotificationsRepository.getInstance().endReached == false) {
                            NotificationsRepository.pageLimit += PAGE_SIZE
                            NotificationsRepository.getInstance().loadMore(false)
                        }
                        
                        NotificationsRepository.notificationsLiveData.value?.get(actX)
                    }
                }
            }
            
            else -> {
                when {
                    position <= 0 -> null
                    else          -> {
                        // News mode prefetches the same way, but without the endReached check or a
                        // pageLimit change.
                        val actX = position - 1
                        if (actX + PAGE_SIZE > (NewsRepository.newsItemsLiveData.value?.size ?: 0)) {
                            NewsRepository.getInstance().loadMore(false)
                        }
                        
                        NewsRepository.newsItemsLiveData.value?.get(actX)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (mode) {
            MODE_NOTIFICATIONS -> {
                when (position) {
                    0, getContentCount() - 1 -> TEXT_ROW_VIEW
                    getContentCount() - 2    -> SHOW_MORE_VIEW
                    else                     -> NOTIFICATION
                }
            }

            else -> {
                when (position) {
                    0 -> TEXT_ROW_VIEW
                    else -> NOTIFICATION
                }
            }
        }
    }

    /**
     * Fixed rows get 1000000000 plus their position, news rows their own id and notifications
     * their id plus 2000000000, keeping a news item and a notification with equal ids apart.
     * Calling getItem here can also trigger a page load.
     */
    override fun getItemId(position: Int): Long {
        return when (mode) {
            MODE_NOTIFICATIONS -> {
                val count = getContentCount()
                when {
                    position == 0                         -> 0 + 1000000000L
                    position == count - 2 || position == count - 1 -> position + 1000000000L
                    position in 1 .. count - 3                    -> getItem(position)?.id?.toLong() ?: 0L
                    else                                          -> ((getItem(position)?.id ?: 0) + 2000000000).toLong()
                }
            }

            else -> {
                when (position) {
                    // Same id as the notifications-mode header, matching the row that stays at
                    // position 0 across mode changes.
                    0    -> 0 + 1000000000L
                    else -> getItem(position)?.id?.toLong() ?: 0L
                }
            }
        }
    }

    inner class ShowMoreViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_show_more) {
        init {
            itemView.setOnClickListener(ShowMoreClickListener(this@NotificationsAdapter))
        }
    }

    companion object {
        private const val NOTIFICATION = 14
        private const val TEXT_ROW_VIEW = 4
        private const val SHOW_MORE_VIEW = 15
        const val MODE_NOTIFICATIONS = 1
        const val MODE_NEWS = 2
        private const val PAGE_SIZE = 20
    }
}
