package app.ui.fragment;

import android.view.View;

/**
 * Opens FirstRunSheet as a child sheet of the owner.
 */
public final class FirstRunClick implements View.OnClickListener {
    public final AmbienceFragment owner;

    @Override
    public final void onClick(View v) {
        SheetFragment sheet = owner;
        // Skipped while a child is already open, so sheets never stack from repeated clicks.
        if (!sheet.childOpen) {
            SheetFragment.showChild(sheet, new FirstRunSheet(sheet), 2, false, 4, null);
        }
    }

    public FirstRunClick(AmbienceFragment ambienceFragment) {
        owner = ambienceFragment;
    }
}
