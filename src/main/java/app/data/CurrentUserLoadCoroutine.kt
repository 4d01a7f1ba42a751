/*
 * Loads the signed-in user from the "me" endpoint: the parameterless loader suspends and passes
 * its continuation to the overload launched on the IO dispatcher, which resumes it with true after
 * storing a new LoggedInUser, or with false.
 */
package app.data

import android.util.Log
import app.core.AppState
import app.net.CronetClient
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

internal suspend fun loadCurrentUser(): Boolean = suspendCoroutine { cont ->
    CoroutineScope(Dispatchers.IO).launch { loadCurrentUser(cont) }
}

internal suspend fun loadCurrentUser(callback: Continuation<Boolean>) {
    val api = Api.instance!!
    val url = api.buildUrl("me")
    val json = suspendCoroutine<JSONObject?> { cont ->
        val onDone = JsonParseCallback(cont)
        CronetClient.instance?.getString(url, 0, false, onDone)
    }
    // A null reply clears any earlier current user before reporting false.
    if (json == null) {
        UserRepository.currentUser = null
        callback.resume(false)
        return
    }
    Log.d(null, json.toString(2))
    AppState.loggedIn.postValue(true)
    val user = LoggedInUser()
    user.updateFromJson(json)
    UserRepository.currentUser = user
    user.loadDetails()
    callback.resume(true)
}
