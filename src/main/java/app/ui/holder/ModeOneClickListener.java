/*
 * Switches a TabHeaderHolder to tab 1 by animating the indicator, storing the current tab and then
 * selecting it.
 */
package app.ui.holder;

import android.view.View;

public final class ModeOneClickListener implements View.OnClickListener {
    public final TabHeaderHolder owner;

    public ModeOneClickListener(TabHeaderHolder tabHeaderHolder) {
        this.owner = tabHeaderHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TabHeaderHolder owner = this.owner;
        // Clicking the tab that is already current does nothing, so the indicator does not animate
        // again.
        if (owner.currentTab != 1) {
            owner.animateIndicator(1);
            owner.currentTab = 1;
            owner.selectTab(1);
        }
    }
}
