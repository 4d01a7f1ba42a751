/*
 * Click listener that sets the create fragment's public state to true on every click. Repeated
 * clicks keep it public rather than toggling it, and the clicked view is never read.
 */
package app.ui.fragment;

import android.view.View;

import app.data.SceneData;

import com.brirotix.app.ui.fragment.CreateFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CreateFragmentClickListener implements View.OnClickListener {
    public final CreateFragment fragment;

    public CreateFragmentClickListener(CreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        CreateFragment this_ = this.fragment;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        this_.setPublicState(true);
    }
}
