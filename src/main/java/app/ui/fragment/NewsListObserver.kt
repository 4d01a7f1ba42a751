/*
 * Keeps a NotificationsAdapter's news rows in step with each new array. It sends RecyclerView
 * range notifications, with positions offset by one, worked out against the old newsItems before
 * they are replaced. Outside mode 1 every item is shown; in mode 1 the shown rows are clipped to
 * three. The swipe refresh is stopped after every delivery.
 */
package app.ui.fragment

import androidx.lifecycle.Observer
import app.data.NotificationMessage
import app.ui.adapter.NotificationsAdapter
import com.brirotix.app.ui.fragment.NotificationsFragment
import kotlin.math.min

class NewsListObserver (private val fragment: NotificationsFragment): Observer<Array<NotificationMessage>> {

		override fun onChanged(news: Array<NotificationMessage>) {

			fragment.notificationsList?.let {

				if (it.adapter == null) {
					it.adapter = NotificationsAdapter()
				}

				val adapter = it.adapter as NotificationsAdapter
				// count ends as the number of entries in news before the one whose timestamp
				// matches the adapter's current first item, meaning items added at the top; all of them
				// when none matches.
				var count = 0
				if (adapter.newsItems.isNotEmpty()) {
					while (count < news.size && news.get(count).timestampMillis != adapter.newsItems.get(0).timestampMillis) count++
				}

				if (adapter.mode != 1) {

					if (adapter.newsItems.size < news.size) {
						// Example: 5 stored, 8 arriving, count 2. One item (8-5-2) is inserted at
						// position 6, then 2 items are inserted at position 1.
						if ((news.size - adapter.newsItems.size) > count) {
							adapter.notifyItemRangeInserted(
								adapter.newsItems.size + 1,
								news.size - adapter.newsItems.size - count
							)
						}
						if (count>0)
							adapter.notifyItemRangeInserted(1, count)
					}
					else if (adapter.newsItems.size > news.size) {
						// When the array shrinks, the surplus tail positions are removed and every
						// remaining position is marked changed, instead of matching items one by
						// one.
						adapter.notifyItemRangeRemoved(news.size + 1, adapter.newsItems.size - news.size)
						adapter.notifyItemRangeChanged(1, news.size)
					}

				} else {
					// newSize, prevSize and newItems are the new count, the old count and the
					// count of new top items, each clipped to three.
					val MAX_NEWS_ITEMS = 3

					val newSize =
						if (news.size > MAX_NEWS_ITEMS) MAX_NEWS_ITEMS
						else news.size

					val prevSize =
						if (adapter.newsItems.size > MAX_NEWS_ITEMS) MAX_NEWS_ITEMS
						else adapter.newsItems.size

					var newItems = if (count > MAX_NEWS_ITEMS) MAX_NEWS_ITEMS else count

					if (adapter.newsItems.isEmpty()) {
						adapter.notifyItemRangeInserted(1, newSize)
					}

					else
					if (adapter.newsItems.size < MAX_NEWS_ITEMS) {
						if (newItems == 0) {
							if (news.size < adapter.newsItems.size)
								adapter.notifyItemRangeRemoved(news.size + 1, adapter.newsItems.size - news.size)
							else
							adapter.notifyItemRangeInserted(
								adapter.newsItems.size + 1,
								min(
									MAX_NEWS_ITEMS - adapter.newsItems.size,
									news.size - adapter.newsItems.size
								)
							)
						}
						else if (newItems in 1..<MAX_NEWS_ITEMS) {
							// ew is the number of new top items beyond the free slots. Example: 2
							// stored and 2 new gives 2-(3-2)=1.
							var ew = newItems - (MAX_NEWS_ITEMS - prevSize)
							if (ew>0)
								adapter.notifyItemRangeRemoved(MAX_NEWS_ITEMS + 1 - ew, ew)
							adapter.notifyItemRangeInserted(1, newItems)
						} else {
							adapter.notifyItemRangeRemoved(1, prevSize)
							adapter.notifyItemRangeInserted(1, MAX_NEWS_ITEMS)
						}
					}

					//Adapter with full elements
					else {
						// In a full window, k new top items push out the last k rows. Example:
						// newItems 1 removes position 3 and inserts one row at position 1.
						if (newItems in 1..<MAX_NEWS_ITEMS) {
							adapter.notifyItemRangeRemoved(
								MAX_NEWS_ITEMS + 1 - newItems,
								newItems
							)
							adapter.notifyItemRangeInserted(1, newItems)
						} else if (newItems >= MAX_NEWS_ITEMS) {
							adapter.notifyItemRangeRemoved(1, MAX_NEWS_ITEMS)
							adapter.notifyItemRangeInserted(1, MAX_NEWS_ITEMS)
						} else if (newSize < MAX_NEWS_ITEMS) {
							adapter.notifyItemRangeRemoved(newSize + 1, MAX_NEWS_ITEMS - newSize)
						}
					}
				}

				// The array is stored last, because every count above compares against the
				// previous array.
				adapter.newsItems = news
			}

			fragment.swipeRefresh?.isRefreshing = false
		}

	}
