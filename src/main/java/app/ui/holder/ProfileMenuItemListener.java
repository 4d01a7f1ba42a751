/*
 * Handles the items of the profile header's popup menu. The about item starts a VIEW intent for a
 * fixed web address. The contact, edit-profile and settings items each find the enclosing
 * NavigationFragment and, unless its navigation is disabled, open the matching screen with the
 * same second argument. Every item, known or not, is reported as handled.
 */
package app.ui.holder;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentManager;

import app.ui.fragment.ContactFragment;
import app.ui.fragment.NavigationFragment;
import app.ui.fragment.ProfileEditFragment;
import app.ui.fragment.SettingsFragment;

import com.brirotix.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final ProfileHeaderHolder owner;

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ProfileHeaderHolder this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        switch (menuItem.getItemId()) {
            case R.id.item_about:
                // The intent starts from the holder view's context, so whichever app handles VIEW
                // for that address opens it.
                this$0.itemView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://homepage.example")));
                break;
            case R.id.item_contact:
                // Any exception while finding the fragment or opening the contact screen is
                // swallowed, leaving the menu item without effect.
                try {
                    View view = this$0.itemView;
                    Intrinsics.checkNotNullExpressionValue(view, "itemView");
                    NavigationFragment navigationFragment = (NavigationFragment) FragmentManager.findFragment(view);
                    if (!navigationFragment.navigationDisabled) {
                        navigationFragment.openFragment(new ContactFragment(navigationFragment), 1);
                    }
                } catch (Exception unused) {
                }
                break;
            case R.id.item_edit_profile:
                // Same pattern as the contact item: failures are swallowed, and nothing opens
                // while navigation is disabled.
                try {
                    View view = this$0.itemView;
                    Intrinsics.checkNotNullExpressionValue(view, "itemView");
                    NavigationFragment navigationFragment = (NavigationFragment) FragmentManager.findFragment(view);
                    if (!navigationFragment.navigationDisabled) {
                        navigationFragment.openFragment(new ProfileEditFragment(navigationFragment), 1);
                    }
                } catch (Exception unused) {
                }
                break;
            // This case has no try block, so an exception from findFragment or the cast propagates
            // to the caller.
            case R.id.item_settings: {
                View view = this$0.itemView;
                Intrinsics.checkNotNullExpressionValue(view, "itemView");
                NavigationFragment navigationFragment = (NavigationFragment) FragmentManager.findFragment(view);
                if (!navigationFragment.navigationDisabled) {
                    navigationFragment.openFragment(new SettingsFragment(navigationFragment), 1);
                }
                break;
            }
            default:
                break;
        }
        // True is returned for every id, including unmatched ones, so the popup treats each click
        // as consumed.
        return true;
    }

    public ProfileMenuItemListener(ProfileHeaderHolder profileHeaderHolder) {
        this.owner = profileHeaderHolder;
    }
}
