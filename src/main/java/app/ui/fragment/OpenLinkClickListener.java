/*
 * Click handler for a notification screen. If the notification carries a non-blank link URL, it
 * opens that URL with an ACTION_VIEW intent from the view's context; otherwise it closes the
 * notification through the parent navigation fragment.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.text.StringsKt;

public final class OpenLinkClickListener implements View.OnClickListener {
    public final NotificationFragment fragment;
    public final View view;

    public   OpenLinkClickListener(NotificationFragment notificationFragment, View view) {
        this.fragment = notificationFragment;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        NotificationFragment notificationFragment = this.fragment;
        View view2 = this.view;
        String str = notificationFragment.getNotification().getLinkUrl();
        boolean hasLink = false;
        if (str != null) {
            // Blank means empty or whitespace only, so a URL made only of spaces counts as no
            // link.
            if (!StringsKt.isBlank(str)) {
                hasLink = true;
            }
        }
        if (hasLink) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notificationFragment.getNotification().getLinkUrl()));
            Context context = view2.getContext();
            // If no installed app can handle the parsed URI, startActivity throws
            // ActivityNotFoundException.
            ContextCompat.startActivity(context, intent, null);
            // Returning here keeps the notification screen open after the link is launched.
            return;
        }
        // Without a link the notification is simply closed
        NavigationFragment navigationFragment = notificationFragment.parentFragment;
        if (navigationFragment != null) {
            navigationFragment.applyExitTransition(notificationFragment);
        }
    }
}
