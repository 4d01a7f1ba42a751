package app.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import com.brirotix.app.R;

/**
 * Shows the profile popup anchored to the owner's menu button. A new PopupMenu and item listener
 * are built on every click.
 */
public final class ProfileMenuClickListener implements View.OnClickListener {
    public final ProfileHeaderHolder owner;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProfileHeaderHolder owner = this.owner;
        PopupMenu popupMenu = new PopupMenu(owner.itemView.getContext(), owner.menuButton);
        popupMenu.inflate(R.menu.profile_menu);
        popupMenu.setGravity(Gravity.TOP | Gravity.END);
        popupMenu.setOnMenuItemClickListener(new ProfileMenuItemListener(owner));
        popupMenu.show();
    }

    public ProfileMenuClickListener(ProfileHeaderHolder profileHeaderHolder) {
        this.owner = profileHeaderHolder;
    }
}
