package app.ui.fragment;

import android.view.View;

/**
 * Click handler that only calls navigateBack on the owner, reached through its NavigationFragment type.
 */
public final class ReportCancelClick implements View.OnClickListener {
    public final ReportFragment owner;

    /**
     * Does nothing else, so any other behaviour has to live in the owner's navigateBack.
     */
    @Override
    public final void onClick(View v) {
        NavigationFragment sheet = this.owner;
        sheet.navigateBack();
    }

    public ReportCancelClick(ReportFragment reportFragment) {
        owner = reportFragment;
    }
}
