package app.ui.fragment;

import android.view.View;

import app.data.SceneData;

/**
 * Toggles the favourite state of the owner's current scene on click.
 */
public final class FavoriteClickListener implements View.OnClickListener {
    public final AmbienceFragment owner;

    @Override
    public final void onClick(View v) {
        SceneData scene = owner.getAmbience();
        // A click is ignored while no scene is loaded.
        if (scene != null) {
            owner.toggleFavorite(scene);
        }
    }

    public FavoriteClickListener(AmbienceFragment ambienceFragment) {
        owner = ambienceFragment;
    }
}
