/*
 * Waits for the online flag while an offline snackbar is shown. On a true value it dismisses the
 * snackbar, removes the start activity's observers on AppState.online, resets news data and
 * restores the access token; false values are ignored.
 */
package app.core;

import androidx.lifecycle.Observer;

import app.data.NewsRepository;

import com.google.android.material.snackbar.Snackbar;
import com.brirotix.app.StartActivity;

public final class SnackbarAcceptObserver implements Observer<Boolean> {
    public final Snackbar snackbar;
    public final StartActivity activity;

    @Override
    public final void onChanged(Boolean online) {
        if (online) {
            snackbar.dismiss();
            // This drops every observer owned by the activity, including this one, so the restore
            // runs only once.
            AppState.online.removeObservers(activity);
            NewsRepository.Companion.reset();
            StartActivity.restoreAccessToken(activity);
        }
    }

    public SnackbarAcceptObserver(Snackbar snackbar, StartActivity activity) {
        this.snackbar = snackbar;
        this.activity = activity;
    }
}
