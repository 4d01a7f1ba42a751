package app.core;

import android.util.Log;

import androidx.lifecycle.Observer;

import app.data.User;
import app.ui.fragment.NavigationFragment;

import com.brirotix.app.MainActivity;

public final class UserLoadObserver implements Observer<User> {
    public final NavigationFragment fragment;
    public final int position;
    public final h.p.p liveData;
    public final MainActivity activity;

    @Override
    public final void onChanged(User user) {
        Log.d(null, "Got user: " + user);
        if (user != null) {
            if (fragment != null) {
                fragment.hideLoading();
            }
            if (fragment != null) {
                fragment.selectPage(position);
            }
            liveData.removeObservers(activity);
        }
    }

    public UserLoadObserver(NavigationFragment fragment, int position, h.p.p liveData, MainActivity activity) {
        this.fragment = fragment;
        this.position = position;
        this.liveData = liveData;
        this.activity = activity;
    }
}
