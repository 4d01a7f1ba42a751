package app.ui.holder;

import android.view.View;

import app.data.ContentMessage;
import app.data.FeedMessage;
import app.data.Notification2;
import app.ui.fragment.NavigationFragment;
import app.ui.fragment.NotificationFragment;

import com.brirotix.app.R;
import com.brirotix.app.ui.component.BrirotixNavigation;

import j.j.b.d;

/**
 * Handles a tap on a notification row. It marks the message read, refreshes the row, then routes
 * by message type.
 */
public final class NotificationClickListener implements View.OnClickListener {
    public final NotificationHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NotificationHolder this$0 = this.owner;
        d.e(this$0, "this$0");
        FeedMessage message = this$0.notification;
        if (message != null) {
            // Marking read and refreshing happen before navigation, so the row updates even when
            // navigation is blocked.
            message.markRead();
            this$0.refresh();
            // Types 1, 4, 5 and 6 open content, 2 and 3 open a link, and 9 to 12 push a detail
            // screen. Any other type opens the profile tab. The casts require the message for
            // these types to be a ContentMessage or a Notification2, or a ClassCastException is
            // thrown.
            switch (message.type) {
                case 1:
                case 4:
                case 5:
                case 6: {
                    View itemView = this$0.itemView;
                    d.d(itemView, "itemView");
                    ((NavigationFragment) h.i.a.p(itemView)).openContent(((ContentMessage) message).contentId, this$0.contentSource);
                    break;
                }
                case 2:
                case 3: {
                    View itemView = this$0.itemView;
                    d.d(itemView, "itemView");
                    ((NavigationFragment) h.i.a.p(itemView)).openLink(((ContentMessage) message).link);
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12: {
                    View itemView = this$0.itemView;
                    d.d(itemView, "itemView");
                    NavigationFragment navigationFragment = (NavigationFragment) h.i.a.p(itemView);
                    Notification2 notification = (Notification2) message;
                    d.e(notification, "notification");
                    // While navigation is disabled, the tap only marks the message read.
                    if (navigationFragment.navigationDisabled) {
                        break;
                    }
                    NavigationFragment.pushScreen$default(navigationFragment, new NotificationFragment(notification, navigationFragment), 1, false, 4, null);
                    break;
                }
                default:
                    BrirotixNavigation.Companion.openTab$default(BrirotixNavigation.Companion, R.string.menu_profile, false, 2);
                    break;
            }
        }
    }

    public NotificationClickListener(NotificationHolder notificationHolder) {
        this.owner = notificationHolder;
    }
}
