package app.ui.fragment;

import android.view.View;

/**
 * Sets restoreAccepted before G0, so the flag is already true while G0 runs.
 */
public final class RestoreClick implements View.OnClickListener {
    public final RestoreQuestionFragment owner;

    @Override
    public final void onClick(View v) {
        owner.restoreAccepted = true;
        owner.G0();
    }

    public RestoreClick(RestoreQuestionFragment restoreQuestionFragment) {
        owner = restoreQuestionFragment;
    }
}
