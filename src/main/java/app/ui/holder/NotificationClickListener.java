/*
 * Handles a tap on a notification row. If the holder has a message bound, it refreshes the message
 * and then the holder. It then routes by the message's type to a content screen, a user profile, a
 * pushed detail screen or the profile section. Most routes go through the NavigationFragment found
 * from the row's view, so the row must be attached inside one. A holder without a message ignores
 * the tap.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.ContentMessage;
import app.data.NotificationMessage;
import app.data.NewsMessage;
import app.ui.fragment.NavigationFragment;
import app.ui.fragment.NotificationFragment;

import com.brirotix.app.R;
import com.brirotix.app.ui.component.BrirotixNavigation;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationClickListener implements View.OnClickListener {
    public final NotificationHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NotificationHolder this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        NotificationMessage message = this$0.notification;
        if (message != null) {
            // The message's refresh runs before the holder's, so the holder refreshes after the
            // message has changed, and both happen before any navigation.
            message.refresh();
            this$0.refresh();
            // Types 1, 4, 5 and 6 open content, 2 and 3 open the user, and 9 to 12 push a detail
            // screen. Any other type opens the profile tab. The casts require the message for
            // these types to be a ContentMessage or a NewsMessage, or a ClassCastException is
            // thrown.
            switch (message.getType()) {
                case 1:
                case 4:
                case 5:
                case 6: {
                    // The content id and the holder's ambience image view are both handed to
                    // openAmbience.
                    View itemView = this$0.itemView;
                    Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                    ((NavigationFragment) FragmentManager.findFragment(itemView)).openAmbience(((ContentMessage) message).getContentId(), this$0.ambienceImage);
                    break;
                }
                case 2:
                case 3: {
                    View itemView = this$0.itemView;
                    Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                    ((NavigationFragment) FragmentManager.findFragment(itemView)).openProfileIfLoggedIn(((ContentMessage) message).getUserId());
                    break;
                }
                case 9:
                case 10:
                case 11:
                case 12: {
                    View itemView = this$0.itemView;
                    Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                    // Unlike the other branches, this branch builds the detail screen itself and
                    // checks the fragment's navigation flag first.
                    NavigationFragment navigationFragment = (NavigationFragment) FragmentManager.findFragment(itemView);
                    NewsMessage notification = (NewsMessage) message;
                    Intrinsics.checkNotNullParameter(notification, "notification");
                    // With navigation disabled, no detail screen opens. The message and holder
                    // were still refreshed above.
                    if (navigationFragment.navigationDisabled) {
                        break;
                    }
                    navigationFragment.openFragment(new NotificationFragment(notification, navigationFragment), 1);
                    break;
                }
                default:
                    // The fallback does not need a fragment, so it works even when the row is not
                    // inside a NavigationFragment.
                    BrirotixNavigation.Companion.selectSectionRes(R.string.menu_profile, false);
                    break;
            }
        }
    }

    public NotificationClickListener(NotificationHolder notificationHolder) {
        this.owner = notificationHolder;
    }
}
