package app.ui.holder

import android.view.ViewGroup
import android.widget.TextView
import app.ui.adapter.FollowAdapter
import com.brirotix.app.R

/**
 * The beginning of the Followers or Following list, that contains
 * the user's name and the follow counts.
 */
class SocialHeaderHolder(
    root: ViewGroup,
    private val adapter: FollowAdapter
): TabHeaderHolder(root, R.layout.header_social)
{
    val nameText = itemView.findViewById<TextView>(R.id.userName)
    val followersCountText = itemView.findViewById<TextView>(R.id.textNbFollowers)
    val followersText = itemView.findViewById<TextView>(R.id.textFollowers)
    val followingCountText = itemView.findViewById<TextView>(R.id.textNbFollowing)
    private val followingText = itemView.findViewById<TextView>(R.id.textFollowing)

    /**
     * Tab 1 maps to mode 1, and any other tab maps to mode 2. Unlike the profile header, no range
     * change is notified here.
     */
    override fun selectTab(tab: Int)
    {
        val mode = if (tab == 1) 1 else 2
        adapter.setMode(mode)
    }
}
