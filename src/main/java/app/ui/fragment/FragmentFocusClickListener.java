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
        NavigationFragment this_ = this.fragment;
        NavigationFragment fragment = this.target;
        int i = NavigationFragment.DEFAULT_MODE;
        Intrinsics.e(this_, "this$0");
        Intrinsics.e(fragment, "$fragment");
        // T, when non-null, takes focus before applyExitTransition runs for the target fragment.
        View view2 = this_.T;
        if (view2 != null) {
            view2.requestFocus();
        }
        this_.applyExitTransition(fragment);
    }
}
