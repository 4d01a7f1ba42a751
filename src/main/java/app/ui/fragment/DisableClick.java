/*
 * Asks for confirmation before disabling by opening a two-button dialog on the settings fragment,
 * with deactivate and cancel labels, and passes an EmailDeactivationCallback bound to the owner.
 */
package app.ui.fragment;

import android.view.View;

import com.brirotix.app.R;

public final class DisableClick implements View.OnClickListener {
    public final SettingsFragment owner;

    @Override
    public final void onClick(View v) {
        // Any deactivation is left to EmailDeactivationCallback, reached through the confirmation.
        owner.openDialogWithButtons(R.string.do_you_wish_disable, R.string.deactivate, R.string.cancel, new EmailDeactivationCallback(owner));
    }

    public DisableClick(SettingsFragment settingsFragment) {
        owner = settingsFragment;
    }
}
