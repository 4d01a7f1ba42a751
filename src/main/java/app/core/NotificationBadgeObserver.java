/*
 * Updates the navigation badge whenever the news unread count changes, showing the sum of that
 * count and the latest notifications count.
 */
package app.core;

import androidx.lifecycle.Observer;

import app.data.NotificationsRepository;

import com.brirotix.app.MainActivity;
import com.brirotix.app.ui.component.BrirotixNavigation;

public final class NotificationBadgeObserver implements Observer<Integer> {
    public final MainActivity activity;

    @Override
    public final void onChanged(Integer newsUnreadCount) {
        BrirotixNavigation navigation = activity.navigation;
        int count = newsUnreadCount;
        // The notifications count is read here, not observed, so it may still be null; null counts
        // as 0, so 3 unread news with no notification value shows 3.
        Integer notificationCount = NotificationsRepository.Companion.getCountLiveData().getValue();
        navigation.setNotificationBadge((notificationCount == null ? 0 : notificationCount) + count);
    }

    public NotificationBadgeObserver(MainActivity activity) {
        this.activity = activity;
    }
}
