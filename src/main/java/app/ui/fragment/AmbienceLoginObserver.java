package app.ui.fragment;

import android.util.Log;
import android.view.View;

import app.data.AmbienceRepository;

/**
 * Fetches the ambience details each time login becomes true.
 */
public final class AmbienceLoginObserver implements h.p.q {
    public final AmbienceFragment owner;

    public final View view;

    @Override
    public final void a(Object obj) {
        Boolean loggedIn = (Boolean) obj;
        // A false value fetches nothing; a null value would throw when unboxed.
        if (loggedIn) {
            Log.d("TAG", "Updating ambience details");
            AmbienceRepository.INSTANCE.fetchDetails(owner.ambienceId, new AmbienceDetailsCallback(owner, view));
        }
    }

    public AmbienceLoginObserver(AmbienceFragment ambienceFragment, View view) {
        owner = ambienceFragment;
        this.view = view;
    }
}
