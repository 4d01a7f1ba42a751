package app.ui.fragment;

import android.view.View;

import com.brirotix.app.ui.fragment.CreateFragment;

/**
 * Forwards every click to the fragment's privacy selector expansion and ignores the clicked view.
 */
public final class CreateFragmentClickListener2 implements View.OnClickListener {
    public final CreateFragment fragment;

    public CreateFragmentClickListener2(CreateFragment createFragment) {
        this.fragment = createFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.setupPrivacyAnimations();
    }
}
