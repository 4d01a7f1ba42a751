package app.ui.fragment;

import android.view.View;

import app.data.SceneData;

import com.brirotix.app.ui.fragment.CreateFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CreateFragmentOpenListener implements View.OnClickListener {
    public final CreateFragment fragment;

    public CreateFragmentOpenListener(CreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // While navigation is disabled the click is ignored. Otherwise an ImageSearchFragment is
        // opened, built with this fragment.
        if (!fragment.navigationDisabled) {
            fragment.openFragment(new ImageSearchFragment(fragment), NavigationFragment.MODE_LEFT_RIGHT);
        }
    }
}
