package app.ui.fragment;

import android.view.View;

import app.data.SceneData;
import app.data.User;

import kotlin.jvm.internal.Intrinsics;

public final class AmbienceEditClickListener implements View.OnClickListener {
    public final AmbienceFragment fragment;

    public AmbienceEditClickListener(AmbienceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AmbienceFragment this_ = this.fragment;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        SceneData ambience = this_.getAmbience();
        // Nothing happens when the ambience or its author is missing. Otherwise the author's
        // userId goes to openProfileIfLoggedIn.
        if (ambience != null) {
            User it = ambience.getAuthor();
            if (it != null) {
                this_.openProfileIfLoggedIn(it.getUserId());
            }
        }
    }
}
