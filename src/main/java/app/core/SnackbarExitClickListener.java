/*
 * Exit action for the snackbar: dismisses it, then finishes the start activity along with every
 * activity below it that shares its task affinity.
 */
package app.core;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.brirotix.app.StartActivity;

public final class SnackbarExitClickListener implements View.OnClickListener {
    public final Snackbar snackbar;
    public final StartActivity activity;

    @Override
    public final void onClick(View v) {
        snackbar.dismiss();
        activity.finishAffinity();
    }

    public SnackbarExitClickListener(Snackbar snackbar, StartActivity activity) {
        this.snackbar = snackbar;
        this.activity = activity;
    }
}
