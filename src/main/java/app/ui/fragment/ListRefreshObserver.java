/*
 * Observer of a user array for the social screen that reloads the social list's adapter on each
 * update. If that list's FollowAdapter is in mode 1 and the array is not null, it also stops the
 * swipe-to-refresh spinner. SocialRefreshObserver does the same for mode 2.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.data.User;
import app.ui.adapter.FollowAdapter;
import com.brirotix.app.ui.list.SocialList;

public final class ListRefreshObserver implements Observer {
    public final SocialFragment fragment;

    public   ListRefreshObserver(SocialFragment socialFragment) {
        this.fragment = socialFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SocialFragment socialFragment = this.fragment;
        User[] userArr = (User[]) obj;
        SocialList socialList = socialFragment.socialList;
        if (socialList != null) {
            // The reload runs on every update, even when the array is null.
            socialList.getSocialAdapter().reload();
        }
        RecyclerView recyclerView = socialFragment.socialList;
        Integer num = null;
        // The cast assumes the list's adapter is a FollowAdapter; a missing list or adapter leaves
        // the mode null, so the spinner keeps running.
        FollowAdapter followAdapter = (FollowAdapter) (recyclerView == null ? null : recyclerView.getAdapter());
        if (followAdapter != null) {
            num = followAdapter.mode;
        }
        boolean listMatches = true;
        if (num == null || num.intValue() != 1) {
            listMatches = false;
        }
        // Stop the refresh spinner once this list's users have loaded
        if (listMatches && userArr != null) {
            SwipeRefreshLayout swipeRefreshLayout = socialFragment.refreshLayout;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
