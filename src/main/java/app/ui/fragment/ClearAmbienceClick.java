/*
 * Discards the scene being edited. It removes the saved editedAmbience entry, gives the create
 * fragment a new empty Scene and then navigates to the profile section.
 */
package app.ui.fragment;

import android.content.SharedPreferences;
import android.view.View;

import com.brirotix.app.R;
import com.brirotix.app.ui.component.BrirotixNavigation;
import com.brirotix.app.ui.fragment.CreateFragment;

import app.data.AppPreferences;
import app.data.Scene;

public final class ClearAmbienceClick implements View.OnClickListener {
    public final CreateFragment owner;

    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor editor = AppPreferences.instance.prefs.edit();
        // Writing null for a key removes that key; commit writes synchronously, before the
        // in-memory scene is replaced.
        editor.putString("editedAmbience", null);
        editor.commit();
        owner.setEditedAmbience(new Scene());
        BrirotixNavigation.Companion.selectSectionRes(R.string.menu_profile, false);
    }

    public ClearAmbienceClick(CreateFragment createFragment) {
        owner = createFragment;
    }
}
