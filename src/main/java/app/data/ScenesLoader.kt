/*
 * Requests up to 1000 of the user's scenes, suspends until JsonParseCallback resumes the
 * continuation, then posts them, parsed by AmbienceRepository, to ambiences and sets scenesCount
 * to their number.
 */
package app.data

import app.net.CronetClient
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

suspend fun User.loadScenes() {
    val result = suspendCoroutine<JSONObject?> { cont ->
        val url = Api.instance!!.buildUrl("users/${userId}/scenes?pageSize=1000");
        CronetClient.instance?.getString(url, 0, false, JsonParseCallback(cont));
    };

    // On a null result or a reply without "items" only an empty array is posted, and no privacy
    // flag is touched.
    result?.let {
        it.optJSONArray("items")
            ?.let {
                ambiences.postValue(Array<SceneData>(it.length()) { i ->
                    AmbienceRepository.instance!!.parseScene(it.getJSONObject(i));
                });
                scenesCount = it.length();
            } ?: run {
                ambiences.postValue(emptyArray());
            };
    } ?: run {
        ambiences.postValue(emptyArray());
    };
}
