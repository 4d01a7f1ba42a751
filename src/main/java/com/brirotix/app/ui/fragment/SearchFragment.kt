/*
 * Shows the search screen: it inflates its layout, sets the status bar to white and resets the
 * shared player style and theme to standard white. It also switches whether the activity's search
 * bar can take focus.
 */
package com.brirotix.app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.fragment.app.Fragment
import app.core.AppState
import app.core.Utils
import app.ui.fragment.NavigationFragment
import com.brirotix.app.R

class SearchFragment(parentParam: NavigationFragment?=null) : NavigationFragment(parentParam) {

    /**
     * The search bar turns focusable when a fragment is registered as current and non-focusable
     * when an enter transition is applied; if the activity has no such bar, both steps do nothing.
     */
    override fun registerCurrentFragment(fragment: Fragment) {
        super.registerCurrentFragment(fragment)
        var sv: SearchView? = requireActivity().findViewById(R.id.searchBar)
        sv?.isFocusable = true
    }

    override fun applyEnterTransition(view: View?) {
        super.applyEnterTransition(view)
        var sv: SearchView? = requireActivity().findViewById(R.id.searchBar)
        sv?.isFocusable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Utils.setStatusBarColor(Color.WHITE, true, view, 0)

        AppState.playerStyle.value = "standard";
        AppState.themeName.value = "white";
    }
}
