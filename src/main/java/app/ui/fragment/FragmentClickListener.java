/*
 * Click listener that sends every click on its view to the ambience fragment's navigateBack. It
 * holds no other state and ignores which view was clicked.
 */
package app.ui.fragment;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentClickListener implements View.OnClickListener {
    public final AmbienceFragment fragment;

    public FragmentClickListener(AmbienceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AmbienceFragment ambienceFragment = this.fragment;
        Intrinsics.checkNotNullParameter(ambienceFragment, "this$0");
        ambienceFragment.navigateBack();
    }
}
