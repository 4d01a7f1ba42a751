package app.ui.adapter;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ModeButtonClickListener implements View.OnClickListener {
    public final NotificationsAdapter adapter;

    public ModeButtonClickListener(NotificationsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Every click sets the adapter to mode 2. The clicked view is never read.
     */
    @Override
    public final void onClick(View view) {
        NotificationsAdapter notificationsAdapter = this.adapter;
        Intrinsics.checkNotNullParameter(notificationsAdapter, "this$0");
        notificationsAdapter.setMode(2);
    }
}
