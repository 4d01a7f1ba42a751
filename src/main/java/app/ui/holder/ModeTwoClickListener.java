/*
 * Switches a TabHeaderHolder to tab 2 by animating the indicator, storing the current tab and then
 * selecting it.
 */
package app.ui.holder;

import android.view.View;

public final class ModeTwoClickListener implements View.OnClickListener {
    public final TabHeaderHolder owner;

    public ModeTwoClickListener(TabHeaderHolder tabHeaderHolder) {
        this.owner = tabHeaderHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TabHeaderHolder owner = this.owner;
        // Clicking the tab that is already current does nothing, so the indicator does not animate
        // again.
        if (owner.currentTab != 2) {
            owner.animateIndicator(2);
            owner.currentTab = 2;
            owner.selectTab(2);
        }
    }
}
