/*
 * Refreshes the home list when a Boolean LiveData emits, ignoring the emitted value and reading
 * AppState.loggedIn instead. The first time the user is logged in but the adapter is not, it adds
 * the logged-in rows and starts checkLoggedInJob.
 */
package app.ui.fragment

import androidx.lifecycle.Observer
import app.core.AppState
import app.ui.adapter.HomeListAdapter
import app.ui.adapter.checkLoggedInJob
import com.brirotix.app.R
import com.brirotix.app.ui.fragment.HomeFragment
import com.brirotix.app.ui.list.HomeList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeRefreshObserver(val home: HomeFragment) : Observer<Boolean> {

    override fun onChanged(t: Boolean) {
        val view2 = home.requireView()
        val list = view2.findViewById<HomeList>(R.id.list)
        val adapter = list.adapter as HomeListAdapter
        val loggedIn = AppState.loggedIn.value
        // The adapter flag keeps repeated emissions from inserting the same rows twice.
        if (loggedIn == true && !adapter.loggedIn) {
            adapter.loggedIn = true
            // Announces 9 new rows, at positions 11 through 19.
            adapter.notifyItemRangeInserted(11, 9)
            CoroutineScope(Dispatchers.IO).launch { adapter.checkLoggedInJob(9) }
        }
    }
}
