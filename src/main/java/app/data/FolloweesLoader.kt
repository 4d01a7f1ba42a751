/*
 * Requests up to 1000 accounts the user follows, suspends until JsonParseCallback resumes the
 * continuation, then posts them, parsed by UserRepository, to following and sets followingCount to
 * their number.
 */
package app.data

import app.net.CronetClient
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

suspend fun User.loadFollowees() {
    val result = suspendCoroutine<JSONObject?> { cont ->
        val url = Api.instance!!.buildUrl("users/${userId}/following?pageSize=1000");
        CronetClient.instance?.getString(url, 0, false, JsonParseCallback(cont));
    };

    // A null result or a reply without "items" clears publicSocial and posts an empty array while
    // followingCount keeps its value.
    result?.let {
        it.optJSONArray("items")
            ?.let {
                following.postValue(Array<User>(it.length()) { i ->
                    UserRepository.instance.parseUser(it.getJSONObject(i));
                });
                followingCount = it.length();
            } ?: run {
                publicSocial = false;
                following.postValue(emptyArray());
            };
    } ?: run {
        publicSocial = false;
        following.postValue(emptyArray());
    };
}
