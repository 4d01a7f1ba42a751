/*
 * Requests up to 1000 of the user's followers, suspends until JsonParseCallback resumes the
 * continuation, then posts them, parsed by UserRepository, to followers and sets followersCount to
 * their number.
 */
package app.data

import android.util.Log
import app.net.CronetClient
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

suspend fun User.loadFollowers() {
    val result = suspendCoroutine<JSONObject?> { cont ->
        val url = Api.instance!!.buildUrl("users/${userId}/followers?pageSize=1000");
        CronetClient.instance?.getString(url, 0, false, JsonParseCallback(cont));
    };

    result?.let {
        // The whole raw response is logged at debug level before parsing.
        Log.d(null, it.toString())
        it.optJSONArray("items")
            ?.let {
                followers.postValue(Array<User>(it.length()) { i ->
                    UserRepository.instance.parseUser(it.getJSONObject(i));
                });
                followersCount = it.length();
            } ?: run {
                publicSocial = false

                followers.postValue(emptyArray());
            };
    } ?: run {
        publicSocial = false;
        followers.postValue(emptyArray());
    };
}
