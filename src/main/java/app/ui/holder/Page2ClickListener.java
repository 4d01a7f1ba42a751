package app.ui.holder;

import android.view.View;

import app.ui.fragment.NavigationFragment;

/**
 * Switches the navigation host to page 2, resolved through the vote view's container.
 */
public final class Page2ClickListener implements View.OnClickListener {
    public final AmbienceVoteView owner;

    public Page2ClickListener(AmbienceVoteView ambienceVoteView) {
        this.owner = ambienceVoteView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ((NavigationFragment) h.i.a.p(this.owner.container)).selectPage(2);
    }
}
