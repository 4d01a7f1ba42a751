/*
 * Keeps a NotificationsAdapter's notification rows in step with each new array. In mode 1 it sends
 * range notifications starting after getContentCount(), based on the old notificationItems. In
 * every mode it then stores the new array and stops the swipe refresh.
 */
package app.ui.fragment

import androidx.lifecycle.Observer
import app.data.NotificationMessage
import app.ui.adapter.NotificationsAdapter
import com.brirotix.app.ui.fragment.NotificationsFragment

class NotificationsListObserver (
	private val fragment: NotificationsFragment
): Observer<Array<NotificationMessage>> {

	override fun onChanged(notifications: Array<NotificationMessage>) {

		fragment.notificationsList?.let { it ->

			if (it.adapter == null) {
				it.adapter = NotificationsAdapter()
			}

			val adapter = it.adapter as NotificationsAdapter

			if (adapter.mode == 1) {
				if (adapter.notificationItems.isEmpty()) {
					adapter
						.notifyItemRangeInserted(
							adapter.getContentCount(),
							notifications.size
						)
				} else
				if (adapter.notificationItems.size >
					notifications.size) {
					adapter
						.notifyItemRangeRemoved(
							adapter.getContentCount() +
									notifications.size,
							adapter.notificationItems.size -
									notifications.size
						)

					adapter.notifyItemRangeChanged(
						adapter.getContentCount(),
						notifications.size
					)
				} else
				if (adapter.notificationItems.size <
					notifications.size) {

					// Example: 3 stored, 6 arriving, old first item found at index 2. Then 2 rows
					// are inserted at the top, and 6-3-2=1 row is inserted after the old rows.
					var count = 0

					while (count < notifications.size && notifications[count]
							.timestampMillis !=
							adapter.notificationItems[0]
								.timestampMillis) {
						count++
					}

					if (count>0) {
						adapter
							.notifyItemRangeInserted(
								adapter
									.getContentCount(),
								count
							)
					}

					if (adapter.notificationItems.size +
						count <
						notifications.size) {
						adapter
							.notifyItemRangeInserted(
								adapter.getContentCount() +
										adapter.notificationItems.size + count,
								notifications.size -
										adapter.notificationItems.size - count
							)
					}
				}
			}
			// Equal sizes send no notification; the array is still replaced.
			adapter.notificationItems = notifications
		}
		fragment.swipeRefresh?.isRefreshing = false
	}
}
