/*
 * Reacts to changes in the ambiences list: in adapter mode 1 the whole list reloads, and in any
 * other mode only the header updates.
 */
package app.ui.fragment

import androidx.lifecycle.Observer
import app.data.SceneData
import app.data.UserRepository
import app.ui.adapter.ProfileAdapter
import com.brirotix.app.ui.fragment.ProfileFragment
import com.brirotix.app.ui.list.ProfileList

class ProfileAmbiencesObserver(private val profileList: ProfileList, private val profileFragment: ProfileFragment) : Observer<Array<SceneData>?> {
    override fun onChanged(scenes: Array<SceneData>?) {
        if (profileList.profileAdapter.mode == 1)
            profileList.profileAdapter.reload()
        else
            profileList.profileAdapter.updateHeader()
        // The spinner stops only in mode 1, and only once the current user's ambiences LiveData
        // holds a non-null value, so an earlier emission leaves it running.
        if ((profileList.adapter as ProfileAdapter).mode == 1)
            if (UserRepository.currentUser?.ambiences?.value != null)
                profileFragment.swipeRefresh?.isRefreshing = false

    }

}
