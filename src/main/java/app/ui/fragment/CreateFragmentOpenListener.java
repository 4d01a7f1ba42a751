/*
 * Click listener that opens an ImageSearchFragment from the create fragment, using the left-right
 * transition mode. Clicks are ignored while the fragment's navigationDisabled flag is set, so no
 * image search page opens then.
 */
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
        NavigationFragment this_ = this.fragment;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        if (!this_.navigationDisabled) {
            this_.openFragment(new ImageSearchFragment(this_), NavigationFragment.MODE_LEFT_RIGHT);
        }
    }
}
