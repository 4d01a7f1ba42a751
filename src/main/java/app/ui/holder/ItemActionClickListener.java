/*
 * Click handler in the profile header that opens the current user's screen. It reads the user held
 * by UserRepository and, if one is present, asks the enclosing NavigationFragment to open that
 * user's screen by id.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.User;
import app.data.UserRepository;
import app.ui.fragment.NavigationFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ItemActionClickListener implements View.OnClickListener {
    public final ProfileHeaderHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProfileHeaderHolder this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        User user = UserRepository.currentUser;
        // With no current user the click does nothing. The row must sit inside a
        // NavigationFragment, because findFragment and the cast depend on it.
        if (user != null) {
            int userId = user.getUserId();
            View view2 = this$0.itemView;
            Intrinsics.checkNotNullExpressionValue(view2, "itemView");
            ((NavigationFragment) FragmentManager.findFragment(view2)).openUserScreen(userId);
        }
    }

    public ItemActionClickListener(ProfileHeaderHolder profileHeaderHolder) {
        this.owner = profileHeaderHolder;
    }
}
