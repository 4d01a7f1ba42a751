package app.ui.fragment;

import android.view.View;

/**
 * Calls navigateBack on the owning fragment; does nothing else.
 */
public final class BackClick implements View.OnClickListener {
    public final AmbienceFragment owner;

    @Override
    public final void onClick(View v) {
        owner.navigateBack();
    }

    public BackClick(AmbienceFragment ambienceFragment) {
        owner = ambienceFragment;
    }
}
