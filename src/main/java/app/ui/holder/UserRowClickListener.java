/*
 * Opens a user's profile from a UserItemHolder row through the NavigationFragment found from the
 * item view; openProfileIfLoggedIn decides whether it opens.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.ui.fragment.NavigationFragment;

public final class UserRowClickListener implements View.OnClickListener {
    public final UserItemHolder owner;

    public UserRowClickListener(UserItemHolder userItemHolder) {
        this.owner = userItemHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UserItemHolder owner = this.owner;
        // There is no null check on the user id and no catch, so a failed fragment lookup or cast
        // propagates out of onClick.
        View itemView = owner.itemView;
        ((NavigationFragment) FragmentManager.findFragment(itemView)).openProfileIfLoggedIn(owner.userId);
    }
}
