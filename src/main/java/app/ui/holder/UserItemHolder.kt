/*
 * Shows one user row with avatar, name and follow buttons. The user is looked up in UserRepository
 * by the id passed to bindItem and kept in userId, and refresh looks it up again to fade the
 * follow button. Both methods create and register a UserRepository if none exists yet.
 */
package app.ui.holder

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.UserRepository
import com.brirotix.app.R
import com.brirotix.app.ui.component.UserImage

class UserItemHolder(root: ViewGroup): BaseViewHolder(root, R.layout.item_user) {
    @JvmField var userId = 0
    private val nameText: TextView = itemView.findViewById(R.id.userName)
    private val avatarImage: UserImage = itemView.findViewById(R.id.userImage)
    private val followButton: View = itemView.findViewById(R.id.followButton)
    private val followedButton: View = itemView.findViewById(R.id.followedButton)

    init {
        followButton.setOnClickListener(ItemToggleClickListener(this))
        itemView.setOnClickListener(UserRowClickListener(this))
    }
    
    override fun refresh() {
        val repo = UserRepository.instance ?: UserRepository().apply { UserRepository.instance = this }
        repo.getById(userId)?.let {
            Log.d(null, "Update user item, isFollowed = ${it.followToggled}")
            if (it==UserRepository.currentUser) {
                followButton.visibility = View.GONE
                followedButton.visibility = View.GONE
            }
            // A followed user fades the follow button to 0 over 200 ms, and an unfollowed one
            // fades it back to 1. followedButton keeps its alpha.
            followButton.animate().setDuration(200).alpha(if (it.followToggled) 0f else 1f).start()
        }
    }

    fun bindItem(position: Int) {
        // The value named position is used as the user id, both for this lookup and for later
        // refreshes.
        this.userId = position

        val repo = UserRepository.instance ?: UserRepository().apply { UserRepository.instance = this }
        val user = repo.getById(position)
        
        // An unknown id blanks the name and makes both buttons transparent, while the avatar keeps
        // its previous user.
        if (user==null) {
            nameText.text = ""
            followButton.alpha = 0f
            followedButton.alpha = 0f
            return
        }

        avatarImage.user = user
        nameText.text = user.name

        followButton.alpha = if (user.followToggled) 0f else 1f
        followedButton.alpha = 1f
        
        // Visibility is set in both branches, so a recycled row bound to another user shows the
        // buttons again.
        if (user==UserRepository.currentUser) {
            followButton.visibility = View.GONE
            followedButton.visibility = View.GONE
        } else {
            followButton.visibility = View.VISIBLE
            followedButton.visibility = View.VISIBLE
        }
    }
}
