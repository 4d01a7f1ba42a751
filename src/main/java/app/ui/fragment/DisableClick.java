package app.ui.fragment;

import android.view.View;

import com.brirotix.app.R;

/**
 * Asks for confirmation; nothing is deactivated in this handler itself.
 */
public final class DisableClick implements View.OnClickListener {
    public final SettingsFragment owner;

    @Override
    public final void onClick(View v) {
        // Any deactivation is left to DeactivateCallback, reached through the confirmation.
        owner.showConfirmation(R.string.do_you_wish_disable, R.string.deactivate, R.string.cancel, new DeactivateCallback(owner));
    }

    public DisableClick(SettingsFragment settingsFragment) {
        owner = settingsFragment;
    }
}
