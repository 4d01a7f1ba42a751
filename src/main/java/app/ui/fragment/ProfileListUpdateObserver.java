package app.ui.fragment;

import androidx.lifecycle.Observer;

import app.data.User;

import com.brirotix.app.ui.fragment.ProfileFragment;
import com.brirotix.app.ui.list.ProfileList;

public final class ProfileListUpdateObserver implements Observer {
    public final ProfileList profileList;

    public ProfileListUpdateObserver(ProfileList profileList) {
        this.profileList = profileList;
    }

    /**
     * The emitted User array is ignored. Every emission only calls notifyDataSetChanged on the profile adapter.
     */
    @Override
    public final void onChanged(Object value) {
        ProfileList this_ = this.profileList;
        User[] users = (User[]) value;
        this_.getProfileAdapter().notifyDataSetChanged();
    }
}
