package app.ui.fragment;

import android.view.View;

/**
 * Sets closeRequested before calling G0 on the owner.
 */
public final class ReadyClick implements View.OnClickListener {
    public final MtOptionsFragment owner;

    @Override
    public final void onClick(View v) {
        owner.closeRequested = true;
        owner.G0();
    }

    public ReadyClick(MtOptionsFragment mtOptionsFragment) {
        owner = mtOptionsFragment;
    }
}
