/*
 * Drives the scrollable header of a profile list: name, user image, counts, a follow sensor, a
 * menu button and the two tabs inherited from TabHeaderHolder. bindUser() and refresh() only set
 * the name and image; the count views are public fields. Selecting a tab clears the adapter's
 * tracks, reports every row after the header as removed, then runs loadSection for mode 1 or 2 on
 * the main thread.
 */
package app.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.User
import app.data.UserRepository
import app.ui.adapter.ProfileAdapter
import app.ui.adapter.loadSection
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
    val nameText = itemView.findViewById<TextView>(R.id.userName)
    val userHeader = itemView.findViewById<UserImage>(R.id.userImage)
    val followersCountText = itemView.findViewById<TextView>(R.id.textNbFollowers)
    val followersText = itemView.findViewById<TextView>(R.id.textFollowers)
    val followingCountText = itemView.findViewById<TextView>(R.id.textNbFollowing)
    val ambiencesCountText = itemView.findViewById<TextView>(R.id.textNbAmbiences)
    val ambiencesText = itemView.findViewById<TextView>(R.id.textAmbiences)
    val favoritesCountText = itemView.findViewById<TextView>(R.id.textNbFavorites)
    val favoritesText = itemView.findViewById<TextView>(R.id.textFavorites)
    /**
     * Looked up as a plain View, not a TextView.
     */
    val tracksTitle = itemView.findViewById<View>(R.id.statsBg)
    val playsCountText = itemView.findViewById<TextView>(R.id.playsNumber)
    val playsText = itemView.findViewById<TextView>(R.id.playsText)
    val lengthText = itemView.findViewById<TextView>(R.id.hoursNumber)
    val lengthLabel = itemView.findViewById<TextView>(R.id.hoursText)
    val favesCountText = itemView.findViewById<TextView>(R.id.favesNumber)
    val favesText = itemView.findViewById<TextView>(R.id.favesText)
    private val sensorFollow = itemView.findViewById<View>(R.id.sensorFollow)
    @JvmField val menuButton = itemView.findViewById<View>(R.id.menuButton)
    private val menuAnchor = itemView.findViewById<View>(R.id.menuAnchor)
    
    /**
     * Starts true; nothing in this holder reads or changes it.
     */
    var hasTracks = true

    init
    {
        // Both listeners receive the holder itself rather than a user.
        sensorFollow.setOnClickListener(ItemActionClickListener(this))
        menuButton.setOnClickListener(ProfileMenuClickListener(this))
    }
    
    override fun refresh()
    {
        // With no current user the name keeps its previous text; the image and counts are never
        // touched here.
        UserRepository.currentUser?.let {
            nameText.text = it.name
        }
    }
    
    fun bindUser(user: User)
    {
        nameText.text = user.name
        userHeader.user = user
    }

    override fun selectTab(tab: Int)
    {
        // Tab 1 maps to mode 1; any other value, not only 2, maps to mode 2.
        val mode = if (tab == 1) 1 else 2
        // The count is read before tracks is cleared, so the removal covers the rows shown in the
        // previous mode.
        val lastItemCount = adapter.itemCount
        // Invalidate the previous mode data
        adapter.tracks = null

        // Removal starts at position 1 so the header at 0 stays: with 11 items, positions 1 to 10
        // go. A header-only list removes 0 rows.
        adapter.notifyItemRangeRemoved(1, lastItemCount - 1)
        
        // Each tab selection starts a new scope on the main dispatcher; this code does not cancel
        // loads started by earlier selections.
        CoroutineScope(Dispatchers.Main).launch {
            loadSection(adapter, mode)
        }
    }
}
