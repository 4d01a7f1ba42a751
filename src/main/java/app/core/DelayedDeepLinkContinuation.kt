/*
 * Resolves a deep-linked user after a 300 ms pause: the cached entry from UserRepository, created
 * on first use, seeds a LiveData, a background load fills it when needed, and UserLoadObserver
 * reacts under the activity's lifecycle.
 */
package app.core

import androidx.lifecycle.MutableLiveData
import app.data.User
import app.data.loadUserDetails
import app.data.UserRepository
import app.ui.fragment.NavigationFragment
import com.brirotix.app.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun delayedDeepLinkContinuation(deepLinkUserId: Int, activity: MainActivity, fragment: NavigationFragment?) {

    delay(300)

    val userRepository = UserRepository.instance ?: UserRepository().also { UserRepository.instance = it }

    // Setting value and observing both require the main thread, so this must be called from it.
    val live = MutableLiveData<User>()
    live.value = userRepository.getById(deepLinkUserId)

    val user = live.value

    if (user?.loaded != true) {
        CoroutineScope(Dispatchers.IO).launch {
            loadUserDetails(deepLinkUserId, userRepository, live)
        }
    }

    live.observe(activity, UserLoadObserver(fragment, deepLinkUserId, live, activity))
}
