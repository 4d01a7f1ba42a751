/*
 * Opens the profile header's menu. A PopupMenu anchored to the holder's menu button is inflated
 * from the profile menu resource and positioned by a gravity value. It gets a
 * ProfileMenuItemListener for the same holder, then is shown, so the item handling has access to
 * the same header.
 */
package app.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import com.brirotix.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileMenuClickListener implements View.OnClickListener {
    public final ProfileHeaderHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProfileHeaderHolder this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        PopupMenu popupMenu = new PopupMenu(this$0.itemView.getContext(), this$0.menuButton);
        popupMenu.inflate(R.menu.profile_menu);
        popupMenu.setGravity(8388661);
        popupMenu.setOnMenuItemClickListener(new ProfileMenuItemListener(this$0));
        popupMenu.show();
    }

    public ProfileMenuClickListener(ProfileHeaderHolder profileHeaderHolder) {
        this.owner = profileHeaderHolder;
    }
}
