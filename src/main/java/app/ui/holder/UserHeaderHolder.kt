/*
 * Heads a user's collection list. It shows the user's name, avatar, follower, following, scene and
 * favorite counts, a follow control and two tabs. bindUser attaches the User and sets the follow
 * indicators without animation. refresh redraws the name, follow state and counts from that User.
 * selectTab swaps the adapter between the user's ambiences and favorites, treating position 0 as
 * this header and reporting row changes from position 1.
 */
package app.ui.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.User
import app.data.UserRepository
import app.ui.adapter.CollectionAdapter
import com.brirotix.app.R
import com.brirotix.app.ui.component.UserImage

class UserHeaderHolder(root: ViewGroup, private val adapter: CollectionAdapter): TabHeaderHolder(root, R.layout.header_user) {
    private val nameText = itemView.findViewById<TextView>(R.id.userName)
    private val imageView = itemView.findViewById<UserImage>(R.id.userImage)
    private val followersCountText = itemView.findViewById<TextView>(R.id.textNbFollowers)
    private val followersText = itemView.findViewById<TextView>(R.id.textFollowers)
    private val followingCountText = itemView.findViewById<TextView>(R.id.textNbFollowing)
    private val ambiencesCountText = itemView.findViewById<TextView>(R.id.textNbAmbiences)
    private val ambiencesText = itemView.findViewById<TextView>(R.id.textAmbiences)
    private val favoritesCountText = itemView.findViewById<TextView>(R.id.textNbFavorites)
    private val favoritesText = itemView.findViewById<TextView>(R.id.textFavorites)
    private val followButton = itemView.findViewById<View>(R.id.followButton)
    private val followedButton = itemView.findViewById<View>(R.id.followedButton)
    private val checkImage = itemView.findViewById<View>(R.id.imageCheck)

    @JvmField var user: User? = null

    init {
        itemView.findViewById<View>(R.id.sensorFollow).setOnClickListener(ItemSelectClickListener(this))
        followedButton.setOnClickListener(FollowToggleClickListener(this))
        // No user is bound yet, so this call returns at once and the counts stay unset until
        // refresh runs after bindUser.
        refresh()
    }
    
    override fun refresh() {
        val currentUser = user ?: return

        nameText.text = currentUser.name
        animateFollowState(currentUser.followToggled)
        
        val followers = currentUser.followersCount
        val following = currentUser.followingCount
        val ambiences = currentUser.scenesCount
        val favorites = currentUser.favoritesCount
        
        // A negative count is shown as "-" and takes the plural label. Both 0 and 1 take the
        // singular label, so a count of 0 reads as "0" with the singular text. The following count
        // has no label to switch.
        followersCountText.text = if (followers>=0) "$followers" else "-"
        followersText.text = itemView.context.getString(if (followers > 1 || followers<0) R.string.count_followers_text else R.string.count_follower_text)
        followingCountText.text = if (following>=0) "$following" else "-"
        ambiencesCountText.text = if (ambiences>=0) "$ambiences" else "-"
        ambiencesText.text = itemView.context.getString(if (ambiences > 1 || ambiences<0) R.string.count_ambiences_text else R.string.count_ambience_text)
        favoritesCountText.text = if (favorites>=0) "$favorites" else "-"
        favoritesText.text = itemView.context.getString(if (favorites > 1 || favorites<0) R.string.count_favorites_text else R.string.count_favorite_text)
    }

    override fun selectTab(tabIndex: Int) {
        // Tab 1 selects mode 1, the user's ambiences; any other index selects mode 2, the
        // favorites.
        val mode = if (tabIndex==1) 1 else 2
        // Read before the mode and tracks change so the removal covers the old rows. For example, 6 items
        // removes rows 1 to 5 and keeps the header.
        val count = adapter.itemCount
        adapter.mode = mode
        adapter.tracks = null
        // Position 0 holds this header
        adapter.notifyItemRangeRemoved(1, count - 1)
        // With no user, or no loaded value, the tracks stay null.
        val tracks = if (mode==1) adapter.user?.ambiences?.value else adapter.user?.favorites?.value
        adapter.tracks = tracks
        val count2 = adapter.itemCount - 1
        // Rows are inserted after the header. For example, an itemCount of 4 reports rows 1 to 3
        // as inserted.
        adapter.notifyItemRangeInserted(1, count2)
    }

    fun animateFollowState(isFollowed: Boolean) {
        // The check image fades together with the followed button over 100 ms; the follow button
        // itself is not touched here.
        followedButton.animate().setDuration(100).alpha(if (isFollowed) 1f else 0f).start()
        checkImage.animate().setDuration(100).alpha(if (isFollowed) 1f else 0f).start()
    }

    fun bindUser(user: User) {
        this.user = user

        nameText.text = user.name
        imageView.user = user
        // Alpha is set directly, without the refresh animation, and the check image copies it.
        followedButton.alpha = if (user.followToggled) 1f else 0f
        checkImage.alpha = followedButton.alpha

        // On the current user's own header both follow buttons are hidden.
        if (user==UserRepository.currentUser) {
            followButton.visibility = View.GONE
            followedButton.visibility = View.GONE
        }
    }
}
