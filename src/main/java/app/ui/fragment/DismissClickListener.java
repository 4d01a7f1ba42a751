package app.ui.fragment;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final MessageDialogFragment owner;

    public DismissClickListener(MessageDialogFragment messageDialogFragment) {
        this.owner = messageDialogFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MessageDialogFragment owner = this.owner;
        owner.navigateBack();
        // Calls navigateBack on the dialog first, then always reports FALSE as the result.
        owner.getResultCallback().invoke(Boolean.FALSE);
    }
}
