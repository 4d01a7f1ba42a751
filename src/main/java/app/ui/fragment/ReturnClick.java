package app.ui.fragment;

import android.view.View;

/**
 * Calls navigateBack on the owner through its NavigationFragment type; does nothing else.
 */
public final class ReturnClick implements View.OnClickListener {
    public final RestoreQuestionFragment owner;

    @Override
    public final void onClick(View v) {
        NavigationFragment sheet = this.owner;
        sheet.navigateBack();
    }

    public ReturnClick(RestoreQuestionFragment restoreQuestionFragment) {
        owner = restoreQuestionFragment;
    }
}
