/*
 * Shows the home screen: it inflates its layout, sets the status bar to white and resets the
 * shared player style and theme to standard white. It then hands login-state changes to a
 * HomeRefreshObserver bound to this fragment.
 */
package com.brirotix.app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.AppState
import app.core.Utils
import app.ui.fragment.HomeRefreshObserver
import app.ui.fragment.NavigationFragment
import com.brirotix.app.R

class HomeFragment(parentParam: NavigationFragment? = null) : NavigationFragment(parentParam) {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.setStatusBarColor(Color.WHITE, true, view, 100)

        AppState.playerStyle.value = "standard"
        AppState.themeName.value = "white"

        // Tied to viewLifecycleOwner, so the observer is dropped when this fragment's view is
        // destroyed.
        AppState.loggedIn.observe(viewLifecycleOwner, HomeRefreshObserver(this))
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
