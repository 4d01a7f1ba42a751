package app.ui.adapter;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class ShowMoreClickListener implements View.OnClickListener {
    public final NotificationsAdapter adapter;

    public ShowMoreClickListener(NotificationsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Every click sets the adapter to news mode. The clicked view is never read.
     */
    @Override
    public final void onClick(View view) {
        NotificationsAdapter notificationsAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(notificationsAdapter, "this$0");
        notificationsAdapter.setMode(NotificationsAdapter.MODE_NEWS);
    }
}
