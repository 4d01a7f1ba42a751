/*
 * Handles taps on the options sheet's sticky delete button, wired in
 * MtOptionsFragment.enableNavigation, by marking a delete request and leaving the sheet.
 */
package app.ui.fragment;

import android.view.View;

/**
 * Sets deleteRequested before calling navigateBack on the owner.
 */
public final class StickyDeleteTrackClick implements View.OnClickListener {
    public final MtOptionsFragment owner;

    @Override
    public final void onClick(View v) {
        owner.setDeleteRequested(true);
        owner.navigateBack();
    }

    public StickyDeleteTrackClick(MtOptionsFragment mtOptionsFragment) {
        owner = mtOptionsFragment;
    }
}
