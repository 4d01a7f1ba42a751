package app.ui.fragment;

import android.view.View;

import app.data.SceneData;

public final class TopBarFavoriteClickListener implements View.OnClickListener {
    public final AmbienceFragment fragment;

    public TopBarFavoriteClickListener(AmbienceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SceneData ambience = fragment.getAmbience();
        // With no ambience loaded the click is ignored. Otherwise the ambience is passed to
        // toggleFavorite.
        if (ambience != null) {
            fragment.toggleFavorite(ambience);
        }
    }
}
