package app.ui.adapter;

import android.view.View;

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
        this.adapter.setMode(NotificationsAdapter.MODE_NEWS);
    }
}
