package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.fragment.NavigationFragment;

/**
 * Toggles vote 4 (in AmbienceVoteView's index order) on the host fragment, found through the
 * vote view's root.
 */
public final class AdventureVoteClickListener implements View.OnClickListener {
    public final AmbienceVoteView owner;

    public AdventureVoteClickListener(AmbienceVoteView ambienceVoteView) {
        this.owner = ambienceVoteView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ((NavigationFragment) FragmentManager.findFragment(this.owner.getRoot())).onModeChanged(4);
    }
}
