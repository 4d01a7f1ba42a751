package app.ui.fragment;

import android.view.View;

/**
 * Opens the sleep timer sheet (TimerFragment) as a child sheet of the owner.
 */
public final class OpenTimerClick implements View.OnClickListener {
    public final AmbienceFragment owner;

    @Override
    public final void onClick(View v) {
        NavigationFragment sheet = owner;
        // Skipped while a child is already open, so sheets never stack from repeated clicks.
        if (sheet.getContainerId() == 0) {
            sheet.openFragment(new TimerFragment(sheet), NavigationFragment.MODE_DRAWER);
        }
    }

    public OpenTimerClick(AmbienceFragment ambienceFragment) {
        owner = ambienceFragment;
    }
}
