/*
 * Shows the social list for one profile, where profileId 0 selects the logged-in user and any
 * other id is looked up in the repository. onViewCreated binds the list to that user and observes
 * its followers and following LiveData, and an emission from either one stops the pull-to-refresh
 * spinner. onRefresh calls clear on the same user, so the spinner keeps turning until one of those
 * observers fires again.
 */
package app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.Utils
import app.data.User
import app.data.UserRepository
import com.brirotix.app.R
import com.brirotix.app.ui.list.SocialList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SocialFragment(private val profileId: Int, parent: BaseFragment) : BaseFragment(parent), SwipeRefreshLayout.OnRefreshListener {
    @JvmField var socialList: SocialList? = null
    @JvmField var refreshLayout: SwipeRefreshLayout? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_social, container, false)
        if (view != null) {
            // Launching on the main dispatcher queues the status bar change to run after
            // onCreateView returns, not during inflation.
            CoroutineScope(Dispatchers.Main).launch {
                Utils.setStatusBarColor(Color.WHITE, true, view, 100)
            }
        }
        return view
    }

    override fun onRefresh() {
        // If no user is found, the refresh does nothing and the spinner stays on until an observer
        // fires.
        val user: User? = if (profileId == 0) UserRepository.currentUser else UserRepository.instance.getById(profileId)
        user?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        socialList = view.findViewById(R.id.list)


        val swipeContainer = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        if (swipeContainer != null) {
            refreshLayout = swipeContainer
            swipeContainer.setOnRefreshListener(this)
            // The spinner starts at the top edge and comes to rest 70dp down.
            swipeContainer.setProgressViewOffset(false, Utils.dpToPxRounded(0), Utils.dpToPxRounded(70))
        }


        val user: User? = if (profileId == 0) UserRepository.currentUser else UserRepository.instance.getById(profileId)
        socialList?.setUser(user)
        // Both observers are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed; a null user means no observer is attached.
        user?.followers?.observe(viewLifecycleOwner, Observer {
            refreshLayout?.isRefreshing = false
        })

        user?.following?.observe(viewLifecycleOwner, Observer {
            refreshLayout?.isRefreshing = false
        })
    }
}
