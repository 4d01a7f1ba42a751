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
        Intrinsics.e(this_, "this$0");
        SceneData ambience = this_.ambience;
        // Nothing happens when the ambience or its author is missing. Otherwise the author's
        // userId goes to openPlayerIfLoggedIn.
        if (ambience != null) {
            User it = ambience.author;
            if (it != null) {
                this_.openPlayerIfLoggedIn(it.userId);
            }
        }
    }
}
