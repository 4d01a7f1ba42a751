/*
 * Shows the current user's profile with pull-to-refresh. onViewCreated gives the list the current
 * user and attaches observers on that user's favorites, ambiences, followers and following so the
 * list follows changes. It then asks the user to load details. A swipe clears the user's data.
 */
package com.brirotix.app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.Utils
import app.data.UserRepository
import app.ui.fragment.NavigationFragment
import app.ui.fragment.ProfileAmbiencesObserver
import app.ui.fragment.ProfileListChangeObserver
import app.ui.fragment.ProfileListUpdateObserver
import app.ui.fragment.ProfileFavoritesObserver
import com.brirotix.app.R
import com.brirotix.app.ui.list.ProfileList

class ProfileFragment(parentParam: NavigationFragment?=null) : NavigationFragment(parentParam), SwipeRefreshLayout.OnRefreshListener {
    var swipeRefresh: SwipeRefreshLayout? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    /**
     * Does nothing when there is no current user.
     */
    override fun onRefresh() {
        UserRepository.getCurrentUser()?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.setStatusBarColor(Color.WHITE, true, view, 100)

        val layout = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        if (layout != null) {
            swipeRefresh = layout
            layout.setOnRefreshListener(this)
            // The spinner starts 300 dp from the top and ends at 500 dp, each rounded to pixels;
            // false leaves the spinner unscaled as it appears.
            layout.setProgressViewOffset(
                    false,
                    Utils.dpToPxRounded(300),
                    Utils.dpToPxRounded(500)
            )
        }

        // Used without a null check, so the layout must contain a ProfileList under R.id.list.
        val list = view.findViewById<ProfileList>(R.id.list)
        list.setUser(UserRepository.getCurrentUser())
        // With no current user every registration below is skipped and the list keeps whatever
        // setUser received.
        UserRepository.getCurrentUser()?.favorites?.observe(viewLifecycleOwner, ProfileFavoritesObserver(list, this))
        UserRepository.getCurrentUser()?.ambiences?.observe(viewLifecycleOwner, ProfileAmbiencesObserver(list, this))
        UserRepository.getCurrentUser()?.followers?.observe(viewLifecycleOwner, ProfileListUpdateObserver(list))
        UserRepository.getCurrentUser()?.following?.observe(viewLifecycleOwner, ProfileListChangeObserver(list))
        // Details are requested only after all four observers are attached.
        UserRepository.getCurrentUser()?.loadDetails()
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
