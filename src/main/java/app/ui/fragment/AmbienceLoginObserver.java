/*
 * Fetches fresh details for the owner's ambience id each time the observed login flag turns true.
 * The result goes to a ViewBindingAction built from the owner and its view.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import android.util.Log;
import android.view.View;

import app.data.AmbienceRepository;

public final class AmbienceLoginObserver implements Observer {
    public final AmbienceFragment owner;

    public final View view;

    @Override
    public final void onChanged(Object obj) {
        Boolean loggedIn = (Boolean) obj;
        // False values do nothing; a null value would throw NullPointerException on unboxing.
        if (loggedIn) {
            Log.d("TAG", "Updating ambience details");
            AmbienceRepository.Companion.fetchDetails(owner.getAmbienceId(), new ViewBindingAction(owner, view));
        }
    }

    public AmbienceLoginObserver(AmbienceFragment ambienceFragment, View view) {
        owner = ambienceFragment;
        this.view = view;
    }
}
