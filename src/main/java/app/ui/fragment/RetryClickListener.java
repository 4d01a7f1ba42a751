/*
 * Click handler for the message dialog that first navigates back and then reports true to the
 * dialog's result callback, in that order on every click.
 */
package app.ui.fragment;

import android.view.View;

public final class RetryClickListener implements View.OnClickListener {
    public final MessageDialogFragment fragment;

    public   RetryClickListener(MessageDialogFragment messageDialogFragment) {
        this.fragment = messageDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        MessageDialogFragment messageDialogFragment = this.fragment;
        messageDialogFragment.navigateBack();
        messageDialogFragment.getResultCallback().invoke(Boolean.TRUE);
    }
}
