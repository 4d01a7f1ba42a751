package app.ui.fragment;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentFocusClickListener implements View.OnClickListener {
    public final NavigationFragment fragment;
    public final NavigationFragment target;

    public FragmentFocusClickListener(NavigationFragment fragment, NavigationFragment target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(target, "$fragment");
        // The view, when non-null, takes focus before applyExitTransition runs for the target fragment.
        View fragmentView = fragment.getView();
        if (fragmentView != null) {
            fragmentView.requestFocus();
        }
        fragment.applyExitTransition(target);
    }
}
