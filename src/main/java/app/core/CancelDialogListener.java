/*
 * Shared stateless dialog button handler that cancels whichever dialog delivered the click,
 * ignoring which button was pressed.
 */
package app.core;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so this one instance can serve every dialog.
     */
    public static final CancelDialogListener instance = new CancelDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
