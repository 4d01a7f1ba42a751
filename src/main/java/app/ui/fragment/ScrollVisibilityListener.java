/*
 * Shows or hides the ambience top bar while the content scrolls. The thresholds scale with the
 * root view's width: the bar shows past 60% while headerExpanded is true, and hides below 40%
 * while it is false.
 */
package app.ui.fragment;

import android.view.View;

public final class ScrollVisibilityListener implements View.OnScrollChangeListener {
    public final View view;

    public final AmbienceFragment owner;

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        double scrolled = scrollY;
        // Example: a 1080 px width shows after 648 and hides under 432; scrolling between the two
        // changes nothing.
        if (scrolled > view.getRootView().getWidth() * 0.6 && owner.getHeaderExpanded()) {
            owner.setTopBarVisible(true);
        } else if (scrolled < view.getRootView().getWidth() * 0.4 && !owner.getHeaderExpanded()) {
            owner.setTopBarVisible(false);
        }
    }

    public ScrollVisibilityListener(View view, AmbienceFragment ambienceFragment) {
        this.view = view;
        owner = ambienceFragment;
    }
}
