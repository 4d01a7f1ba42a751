/*
 * Click listener that toggles the favorite state of whichever ambience the fragment shows at click
 * time. While no ambience is loaded, clicks do nothing.
 */
package app.ui.fragment;

import android.view.View;

import app.data.SceneData;

import kotlin.jvm.internal.Intrinsics;

public final class TopBarFavoriteClickListener implements View.OnClickListener {
    public final AmbienceFragment fragment;

    public TopBarFavoriteClickListener(AmbienceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AmbienceFragment this_ = this.fragment;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        SceneData ambience = this_.getAmbience();
        if (ambience != null) {
            this_.toggleFavorite(ambience);
        }
    }
}
