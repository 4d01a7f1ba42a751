/*
 * Counterpart of the news badge observer: when the notifications count changes, it sets the
 * navigation badge to that count plus the news unread count read at that moment.
 */
package app.core;

import androidx.lifecycle.Observer;

import app.data.NewsRepository;

import com.brirotix.app.MainActivity;
import com.brirotix.app.ui.component.BrirotixNavigation;

public final class UnreadBadgeObserver implements Observer<Integer> {
    public final MainActivity activity;

    @Override
    public final void onChanged(Integer notificationCount) {
        BrirotixNavigation navigation = activity.navigation;
        int count = notificationCount;
        // A null news count counts as zero, so 5 notifications before any news value shows 5.
        Integer newsCount = NewsRepository.Companion.getUnreadCountLiveData().getValue();
        navigation.setNotificationBadge((newsCount == null ? 0 : newsCount) + count);
    }

    public UnreadBadgeObserver(MainActivity activity) {
        this.activity = activity;
    }
}
