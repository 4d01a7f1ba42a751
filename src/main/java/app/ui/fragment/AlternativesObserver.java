/*
 * Receives an array of alternative tracks, logs how many arrived and passes the array to the
 * owner's options list. If the list is not available yet, the alternatives are not stored
 * anywhere.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import android.util.Log;

import com.brirotix.app.ui.list.MtOptionsList;

import app.data.Track;

public final class AlternativesObserver implements Observer {
    public final MtOptionsFragment owner;

    @Override
    public final void onChanged(Object obj) {
        Track[] alternatives = (Track[]) obj;
        Log.d(null, alternatives.length + " alternatives");
        MtOptionsList optionsList = owner.getList();
        if (optionsList != null) {
            optionsList.setMtAlternatives(alternatives);
        }
    }

    public AlternativesObserver(MtOptionsFragment mtOptionsFragment) {
        owner = mtOptionsFragment;
    }
}
