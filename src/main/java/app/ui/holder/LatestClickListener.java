/*
 * Selects the "latest" sort on its SortHeaderHolder, storing the choice, redrawing the buttons and
 * then reporting the change, in that order.
 */
package app.ui.holder;

import android.view.View;

public final class LatestClickListener implements View.OnClickListener {
    public final SortHeaderHolder owner;

    public LatestClickListener(SortHeaderHolder sortHeaderHolder) {
        this.owner = sortHeaderHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SortHeaderHolder owner = this.owner;
        owner.setSelected("latest");
        owner.updateButtons(true);
        owner.onSelectionChanged("latest");
    }
}
