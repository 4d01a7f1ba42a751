/*
 * Shows each non-empty message posted to the observed value as a long toast over the main
 * activity; an empty string is skipped.
 */
package app.core;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.brirotix.app.MainActivity;

public final class ToastMessageObserver implements Observer<String> {
    public final MainActivity activity;

    @Override
    public final void onChanged(String message) {
        if (message.length() > 0) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public ToastMessageObserver(MainActivity activity) {
        this.activity = activity;
    }
}
