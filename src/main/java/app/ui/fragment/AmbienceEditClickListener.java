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
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        SceneData ambience = fragment.getAmbience();
        // Nothing happens when the ambience or its author is missing. Otherwise the author's
        // userId goes to openProfileIfLoggedIn.
        if (ambience != null) {
            User author = ambience.getAuthor();
            if (author != null) {
                fragment.openProfileIfLoggedIn(author.getUserId());
            }
        }
    }
}
