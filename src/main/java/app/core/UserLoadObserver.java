/*
 * Waits for a requested user to arrive on a LiveData. On the first non-null user it closes the
 * fragment's child, opens the profile for the stored id and removes every observer the activity
 * holds on that LiveData. Null values change nothing and keep the observer attached.
 */
package app.core;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.data.User;
import app.ui.fragment.NavigationFragment;

import com.brirotix.app.MainActivity;

public final class UserLoadObserver implements Observer<User> {
    public final NavigationFragment fragment;
    public final int userId;
    public final MutableLiveData<User> liveData;
    public final MainActivity activity;

    @Override
    public final void onChanged(User user) {
        Log.d(null, "Got user: " + user);
        if (user != null) {
            if (fragment != null) {
                fragment.dismissChildFragment();
            }
            if (fragment != null) {
                // Uses the id given at construction, not a field of the user object.
                fragment.openProfileIfLoggedIn(userId);
            }
            // Removing the activity's observers also detaches this one, so later updates cannot
            // reopen the profile.
            liveData.removeObservers(activity);
        }
    }

    public UserLoadObserver(NavigationFragment fragment, int userId, MutableLiveData<User> liveData, MainActivity activity) {
        this.fragment = fragment;
        this.userId = userId;
        this.liveData = liveData;
        this.activity = activity;
    }
}
