/*
 * Opens the user screen for the user bound to a UserHeaderHolder, through the NavigationFragment
 * found from the holder's item view.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.User;
import app.ui.fragment.NavigationFragment;

public final class ItemSelectClickListener implements View.OnClickListener {
    public final UserHeaderHolder owner;

    public ItemSelectClickListener(UserHeaderHolder userHeaderHolder) {
        this.owner = userHeaderHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UserHeaderHolder owner = this.owner;
        User user = owner.user;
        // A holder with no user yet ignores the click; a failed fragment lookup or cast is not
        // caught here and propagates.
        if (user != null) {
            int userId = user.getUserId();
            View itemView = owner.itemView;
            ((NavigationFragment) FragmentManager.findFragment(itemView)).openUserScreen(userId);
        }
    }
}
