/*
 * Profile screen for one user, where profileId 0 means the logged-in user and any other id is
 * fetched from the repository. onViewCreated binds the UserList to that user, calls loadDetails,
 * and observes four LiveData values. Favorites and ambiences each refresh the whole adapter, while
 * followers and following each replace the users of their own CardScrollList. onRefresh clears the
 * same user.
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
import com.brirotix.app.ui.list.CardScrollList
import com.brirotix.app.ui.list.UserList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserFragment(private val profileId: Int, parent: BaseFragment) : BaseFragment(parent), SwipeRefreshLayout.OnRefreshListener {
    /**
     * This is set only when the layout contains a swipeContainer; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var refreshLayout: SwipeRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user, container, false)
        if (view != null) {
            CoroutineScope(Dispatchers.Main).launch {
                Utils.setStatusBarColor(Color.WHITE, true, view, 100)
            }
        }
        return view
    }

    /**
     * A request whose id equals profileId opens nothing; every other id goes to the base
     * behaviour.
     */
    override fun openProfileIfLoggedIn(position: Int) {
        if (position != profileId)
            super.openProfileIfLoggedIn(position)
    }

    override fun onRefresh() {
        (if (profileId == 0) UserRepository.currentUser else UserRepository.instance.getById(profileId))?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView: UserList = view.findViewById(R.id.list)


        val swipeContainer = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        if (swipeContainer != null) {
            refreshLayout = swipeContainer
            swipeContainer.setOnRefreshListener(this)
            // The spinner starts 50dp from the top and comes to rest at 210dp.
            swipeContainer.setProgressViewOffset(false, Utils.dpToPxRounded(50), Utils.dpToPxRounded(210))
        }


        // A null user is still passed to the list, but then loadDetails is skipped and no
        // observers are attached.
        val user: User? = if (profileId == 0) UserRepository.currentUser else UserRepository.instance.getById(profileId)
        listView.setUser(user)
        user?.apply {
            loadDetails()
            favorites.observe(viewLifecycleOwner, Observer {
                listView.apply {
                    userAdapter.refresh()
                }
            })
            ambiences.observe(viewLifecycleOwner, Observer {
                listView.userAdapter.refresh()
            })
            // Null emissions are skipped, and the array is copied into a List. If the layout has
            // no followers list, nothing is set.
            followers.observe(viewLifecycleOwner, Observer { users ->
                users?.let {
                    val list = listView.findViewById<CardScrollList>(R.id.followers)
                    list?.users = it.toList()
                }
            })
            following.observe(viewLifecycleOwner, Observer { users ->
                users?.let {
                    val list = listView.findViewById<CardScrollList>(R.id.following)
                    list?.users = it.toList()
                }
            })
        }


    }
}
