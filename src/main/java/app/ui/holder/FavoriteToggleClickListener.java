/*
 * Toggles the favourite state of the ambience shown in an AmbienceHolder by asking the
 * NavigationFragment that hosts the stored root view.
 */
package app.ui.holder;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.data.AmbienceRepository;
import app.data.SceneData;
import app.ui.fragment.NavigationFragment;

public final class FavoriteToggleClickListener implements View.OnClickListener {
    public final AmbienceHolder owner;
    /**
     * The view given at construction, not the clicked one, is used to find the host fragment.
     */
    public final View view;

    public FavoriteToggleClickListener(AmbienceHolder ambienceHolder, View view) {
        this.owner = ambienceHolder;
        this.view = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AmbienceHolder owner = this.owner;
        View root = this.view;
        int ambienceId = owner.ambienceId;
        // The id is looked up in the repository on every click, so an id with no scene there makes
        // the click do nothing.
        SceneData ambience = AmbienceRepository.instance.getScenesById().get(ambienceId);
        if (ambience != null) {
            // Exceptions from resolving the host or toggling the favourite are caught, and the click
            // then has no effect.
            try {
                ((NavigationFragment) FragmentManager.findFragment(root)).toggleFavorite(ambience);
            } catch (Exception e) {
            }
        }
    }
}
