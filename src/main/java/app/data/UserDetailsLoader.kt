package app.data

import androidx.lifecycle.MutableLiveData
import app.net.CronetClient
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * Loads users/{id} into the repository, hands the user to liveData and starts its list loads.
 */
suspend fun loadUserDetails(userId: Int, repository: UserRepository, liveData: MutableLiveData<User>) {
    val json = suspendCoroutine<JSONObject?> { cont ->
        CronetClient.instance?.getString(Api.instance!!.buildUrl("users/$userId"), 0, false, JsonParseCallback(cont))
    } ?: return
    val user = repository.parseUser(json)
    liveData.postValue(user)
    user.loadDetails()
}
