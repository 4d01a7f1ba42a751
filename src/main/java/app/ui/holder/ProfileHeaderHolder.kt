package app.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.UserRepository
import app.ui.adapter.ProfileAdapter
import com.brirotix.app.R
import com.brirotix.app.ui.component.UserImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Profile page - scrollable header
 */
class ProfileHeaderHolder(
    root: ViewGroup,
    private val adapter: ProfileAdapter
): TabHeaderHolder(root, R.layout.header_profile)
{
    private val userName = itemView.findViewById<TextView>(R.id.userName)
    private val userImage = itemView.findViewById<UserImage>(R.id.userImage)
    private val followersCountText = itemView.findViewById<TextView>(R.id.textNbFollowers)
    private val followersText = itemView.findViewById<TextView>(R.id.textFollowers)
    private val followingCountText = itemView.findViewById<TextView>(R.id.textNbFollowing)
    private val ambiencesCountText = itemView.findViewById<TextView>(R.id.textNbAmbiences)
    private val ambiencesText = itemView.findViewById<TextView>(R.id.textAmbiences)
    private val favoritesCountText = itemView.findViewById<TextView>(R.id.textNbFavorites)
    private val favoritesText = itemView.findViewById<TextView>(R.id.textFavorites)
    private val statsBg = itemView.findViewById<View>(R.id.statsBg)
    private val playsNumber = itemView.findViewById<TextView>(R.id.playsNumber)
    private val playsText = itemView.findViewById<TextView>(R.id.playsText)
    private val hoursNumber = itemView.findViewById<TextView>(R.id.hoursNumber)
    private val hoursText = itemView.findViewById<TextView>(R.id.hoursText)
    private val favesNumber = itemView.findViewById<TextView>(R.id.favesNumber)
    private val favesText = itemView.findViewById<TextView>(R.id.favesText)
    private val sensorFollow = itemView.findViewById<View>(R.id.sensorFollow)
    private val menuButton = itemView.findViewById<View>(R.id.menuButton)
    private val menuAnchor = itemView.findViewById<View>(R.id.menuAnchor)
    
    private var isReady = true

    init
    {
        sensorFollow.setOnClickListener(ItemActionClickListener(this))
        menuButton.setOnClickListener(ProfileMenuClickListener(this))
    }
    
    /**
     * Only the name is refreshed. Nothing changes when there is no current user.
     */
    override fun refresh()
    {
        UserRepository.currentUser?.let {
            userName.text = it.name
        }
    }
    
    override fun selectTab(tab: Int)
    {
        // Tab 1 maps to mode 1, and any other tab maps to mode 2.
        val mode = if (tab == 1) 1 else 2
        // The count is read before tracks is cleared, so the change covers the rows shown in the
        // previous mode.
        val lastItemCount = adapter.itemCount
        // Invalidate the previous mode data
        adapter.tracks = null

        // Position 0 is this header, so the range starts at 1.
        adapter.notifyItemRangeChanged(1, lastItemCount - 1)
        
        // selectTab returns before the new mode's data has loaded.
        CoroutineScope(Dispatchers.Main).launch {
            adapter.loadData(mode)
        }
    }
}
