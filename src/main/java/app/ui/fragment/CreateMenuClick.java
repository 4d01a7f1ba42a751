/*
 * Shows the create screen's popup menu at the menuAnchor view. The menu layout depends on whether
 * an original ambience exists, and item clicks go to a ClearAmbienceMenuListener built with the
 * fragment and the menu.
 */
package app.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import com.brirotix.app.R;
import com.brirotix.app.ui.fragment.CreateFragment;

public final class CreateMenuClick implements View.OnClickListener {
    public final CreateFragment owner;

    @Override
    public final void onClick(View v) {
        // requireView throws IllegalStateException if the fragment has no view when the click
        // arrives.
        PopupMenu menu = new PopupMenu(owner.getContext(), owner.requireView().findViewById(R.id.menuAnchor));
        // A null originalAmbience selects create_menu; otherwise edit_menu is used.
        if (owner.getOriginalAmbience() == null) {
            menu.inflate(R.menu.create_menu);
        } else {
            menu.inflate(R.menu.edit_menu);
        }
        // TOP | END aligns the popup with the top end of the anchor.
        menu.setGravity(Gravity.TOP | Gravity.END);
        menu.setOnMenuItemClickListener(new ClearAmbienceMenuListener(owner, menu));
        menu.show();
    }

    public CreateMenuClick(CreateFragment createFragment) {
        owner = createFragment;
    }
}
