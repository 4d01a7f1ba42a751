/*
 * Requests up to 1000 of the user's favorite scenes, suspends until JsonParseCallback resumes the
 * continuation, then posts the scenes parsed by AmbienceRepository to favorites and sets
 * favoritesCount to their number.
 */
package app.data

import app.net.CronetClient
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

suspend fun User.loadFavorites() {
    val result = suspendCoroutine<JSONObject?> { cont ->
        val url = Api.instance!!.buildUrl("users/${userId}/favorites?pageSize=1000");
        CronetClient.instance?.getString(url, 0, false, JsonParseCallback(cont));
    };

    // Both fallbacks below, for a null result or a reply without "items", clear publicFavorites
    // and post an empty array while favoritesCount keeps its value.
    result?.let {
        it.optJSONArray("items")
            ?.let {
                favorites.postValue(Array<SceneData>(it.length()) { i ->
                    AmbienceRepository.instance!!.parseScene(it.getJSONObject(i));
                });
                favoritesCount = it.length();
            } ?: run {
                publicFavorites = false;
                favorites.postValue(emptyArray());
            };
    } ?: run {
        publicFavorites = false;
        favorites.postValue(emptyArray());
    };
}
