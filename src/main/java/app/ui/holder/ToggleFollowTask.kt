package app.ui.holder

import android.util.Log
import app.data.Api
import app.data.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toggleFollow(isFollowing: Boolean, user: User, holder: UserHeaderHolder)
{
    val url = "users/${user.userId}/follow"
    // isFollowing is the state to apply: false sends DELETE, true sends POST.
    val isNetworkSuccess = if (!isFollowing) Api.callDelete(url)
                           else Api.callPost(url)
    
    // On failure, the user's follow flag is toggled back and the resulting state is animated.
    if (!isNetworkSuccess)
    {
        Log.d(null, "Error recording follow / unfollow")
        // Reset the follow state, on the main thread as it touches LiveData and views
        withContext(Dispatchers.Main) { holder.animateFollowState(user.toggleFollow()) }
    }
}
