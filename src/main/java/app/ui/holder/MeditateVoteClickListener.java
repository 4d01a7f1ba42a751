package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.fragment.NavigationFragment;

/**
 * Toggles vote 3 (in AmbienceVoteView's index order) on the host fragment, found through the
 * vote view's root.
 */
public final class MeditateVoteClickListener implements View.OnClickListener {
    public final AmbienceVoteView owner;

    public MeditateVoteClickListener(AmbienceVoteView ambienceVoteView) {
        this.owner = ambienceVoteView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ((NavigationFragment) FragmentManager.findFragment(this.owner.getRoot())).onModeChanged(3);
    }
}
