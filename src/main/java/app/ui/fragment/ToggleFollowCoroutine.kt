/*
 * Sends a follow or unfollow call for the user; on failure it undoes the local toggle and
 * refreshes the list.
 */
package app.ui.fragment

import android.util.Log
import app.data.Api
import app.data.User

suspend fun toggleFollow(wasFollowing: Boolean, user: User, ownerFragment: SocialFragment) {

    val ok = if (!wasFollowing)
        Api.callDelete("users/${user.userId}/follow")
    else
        Api.callPost("users/${user.userId}/follow")

    if (!ok) {
        Log.d(null, "Error recording follow / unfollow")
        user.toggleFollow()
        // The refresh is queued with the list's post; nothing is queued when socialList is null.
        ownerFragment.socialList?.post(SocialListRefreshTask(ownerFragment))
    }
}
