package app.ui.fragment;

import android.view.View;

/**
 * Click handler that only calls G0 on the owner, reached through its SheetFragment type.
 */
public final class ResumeOnClick implements View.OnClickListener {
    public final ReportFragment owner;

    /**
     * Does nothing else, so any other behaviour has to live in the owner's G0.
     */
    @Override
    public final void onClick(View v) {
        SheetFragment sheet = this.owner;
        sheet.G0();
    }

    public ResumeOnClick(ReportFragment reportFragment) {
        owner = reportFragment;
    }
}
