/*
 * Forwards every style string posted to the observed value straight to the main activity's
 * navigation component, unchanged and unchecked.
 */
package app.core;

import androidx.lifecycle.Observer;

import com.brirotix.app.MainActivity;

public final class NavStyleObserver implements Observer<String> {
    public final MainActivity activity;

    @Override
    public final void onChanged(String style) {
        activity.navigation.setStyle(style);
    }

    public NavStyleObserver(MainActivity activity) {
        this.activity = activity;
    }
}
