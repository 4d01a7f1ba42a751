package app.ui.fragment;

import android.view.View;

/**
 * Calls G0 on the owner through its SheetFragment type; does nothing else.
 */
public final class ReturnClick implements View.OnClickListener {
    public final RestoreQuestionFragment owner;

    @Override
    public final void onClick(View v) {
        SheetFragment sheet = this.owner;
        sheet.G0();
    }

    public ReturnClick(RestoreQuestionFragment restoreQuestionFragment) {
        owner = restoreQuestionFragment;
    }
}
