package app.ui.fragment;

import android.view.View;

/**
 * Sets restoreRequested before navigateBack, so the flag is already true while it runs.
 */
public final class RestoreClick implements View.OnClickListener {
    public final RestoreQuestionFragment owner;

    @Override
    public final void onClick(View v) {
        owner.setRestoreRequested(true);
        owner.navigateBack();
    }

    public RestoreClick(RestoreQuestionFragment restoreQuestionFragment) {
        owner = restoreQuestionFragment;
    }
}
