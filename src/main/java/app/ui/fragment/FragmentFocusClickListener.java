/*
 * Click listener that links two navigation fragments. On a click, the first fragment moves focus
 * to its own root view, if it has one. It then applies its exit transition toward the target
 * fragment. Both references are fixed at construction, and the exit transition runs even when
 * getView returns null.
 */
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
        Intrinsics.checkNotNullParameter(this_, "this$0");
        Intrinsics.checkNotNullParameter(fragment, "$fragment");
        // The view, when non-null, takes focus before applyExitTransition runs for the target fragment.
        View view2 = this_.getView();
        if (view2 != null) {
            view2.requestFocus();
        }
        this_.applyExitTransition(fragment);
    }
}
