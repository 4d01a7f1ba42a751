/*
 * Click listener that hands every click to the create fragment's setupPrivacyAnimations. It holds
 * only the fragment and never reads the clicked view.
 */
package app.ui.fragment;

import android.view.View;

import app.data.SceneData;

import com.brirotix.app.ui.fragment.CreateFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CreateFragmentActionListener implements View.OnClickListener {
    public final CreateFragment fragment;

    public CreateFragmentActionListener(CreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        CreateFragment this_ = this.fragment;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        this_.setupPrivacyAnimations();
    }
}
