/*
 * Holds a profile's fields, counts and LiveData lists, filled from a JSON object or fetched over
 * the network. loadDetails fetches the user record on an IO coroutine and applies it with
 * updateFromJson. It then starts the four list loaders in parallel, and each loader overwrites one
 * list and its count. clear resets counts and lists and forces a reload, while toggleFollow edits
 * the current user's following list and this user's followers list locally without a request.
 */
package app.data

import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.net.CronetClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

open class User() {
    var userId: Int = 0;
    var name: String = "";
    /**
     * A value of -1 means the count is not known yet, and clear restores it.
     */
    var followersCount = -1;
    var followingCount = -1;
    var scenesCount = -1;
    var favoritesCount = -1;
    /**
     * The list stays null until it is loaded, and a loader posts an empty array when its request
     * yields no items.
     */
    val followers = MutableLiveData<Array<User>?>(null);
    val following = MutableLiveData<Array<User>?>(null);
    var ambiences = MutableLiveData<Array<SceneData>?>(null);
    var favorites = MutableLiveData<Array<SceneData>?>(null);
    var photoUrl: String? = null;
    /**
     * Set from settings.privacy by updateFromJson, and cleared by the follower and followee
     * loaders when their reply has no items.
     */
    var publicSocial: Boolean = true;
    var publicFavorites: Boolean = true;
    /**
     * Set before the request starts and not reset when the response is null, so only force=true
     * makes a later call fetch again.
     */
    var loaded: Boolean = false;
    /**
     * Flipped by each toggleFollow call; true means the last toggle added this user to the current
     * user's following list.
     */
    var followToggled: Boolean = false;

    open fun loadDetails(force: Boolean = false) {
        if (loaded && !force) return;
        loaded = true;
        // The fetch runs in a new IO-dispatcher scope that no lifecycle cancels.
        CoroutineScope(Dispatchers.IO).launch {
            val result = suspendCoroutine<JSONObject?> { cont ->
                val url = Api.instance!!.buildUrl("users/${userId}");
                CronetClient.instance?.getString(url, 0, false, JsonParseCallback(cont));
            };

            // On a null response nothing is updated and the list loaders are not started.
            if (result == null) return@launch;

            Log.d(null, "User details: ${result.toString()}");

            // updateFromJson runs first so that the userId from the response is the one the
            // loaders put into their URLs.
            updateFromJson(result);

            // Each loader runs as its own coroutine, so results arrive in any order, and each one
            // overwrites the list and count that updateFromJson may have set from embedded arrays.
            CoroutineScope(Dispatchers.IO).launch { loadFollowers() };
            CoroutineScope(Dispatchers.IO).launch { loadFollowees() };
            CoroutineScope(Dispatchers.IO).launch { loadScenes() };
            CoroutineScope(Dispatchers.IO).launch { loadFavorites() };
        }
    }

    open fun updateFromJson(jsonObject: JSONObject) {
        // Keys are tried in the order authorId, userId, id; an object with userId 7 and id 9
        // yields 7, and one with none of them yields 0.
        userId = if (jsonObject.has("authorId")) {
            jsonObject.getInt("authorId");
        } else if (jsonObject.has("userId")) {
            jsonObject.getInt("userId");
        } else if (jsonObject.has("id")) {
            jsonObject.getInt("id");
        } else {
            0;
        };

        name = if (jsonObject.has("name")) {
            jsonObject.getString("name");
        } else {
            "";
        };

        // Without settings and privacy info, the photo is taken from the top-level fields
        jsonObject.optJSONObject("settings")?.let {
            // When settings exists, photoUrl comes only from its photo field, and the top-level
            // picture and photo keys are ignored.
            photoUrl = it.optString("photo");

            it.optJSONObject("privacy")?.let {
                // Any value other than exactly "public", a missing key included, sets the flag to
                // false.
                publicFavorites = it.optString("favorites") == "public";
                publicSocial = it.optString("social") == "public";
            }
        } ?: run {
            // picture is preferred over photo, and with neither key photoUrl becomes null.
            photoUrl = if (jsonObject.has("picture")) {
                jsonObject.getString("picture");
            } else if (jsonObject.has("photo")) {
                jsonObject.getString("photo");
            } else
                null;
        };

        // Embedded arrays, when present, fill the lists and set each count to the array's length;
        // absent arrays leave list and count untouched.
        jsonObject.optJSONArray("followers")?.let {
            followers.postValue(Array<User>(it.length()) { i ->
                UserRepository.instance.parseUser(it.getJSONObject(i));
            });

            followersCount = it.length();
        };

        jsonObject.optJSONArray("following")?.let {
            following.postValue(Array<User>(it.length()) { i ->
                UserRepository.instance.parseUser(it.getJSONObject(i));
            });

            followingCount = it.length();
        };

        jsonObject.optJSONArray("ambiences")?.let {
            ambiences.postValue(Array<SceneData>(it.length()) { i ->
                AmbienceRepository.instance!!.parseScene(it.getJSONObject(i));
            });

            scenesCount = it.length();
        };

        jsonObject.optJSONArray("favorites")?.let {
            favorites.postValue(Array<SceneData>(it.length()) { i ->
                AmbienceRepository.instance!!.parseScene(it.getJSONObject(i));
            });

            favoritesCount = it.length();
        };

        // stats is read last so its counts override the array lengths above, and a missing key
        // keeps the current value; stats {followersCount: 12} with a 3-item followers array leaves
        // the count at 12 while the list holds 3.
        jsonObject.optJSONObject("stats")?.let {
            favoritesCount = it.optInt("favoritesCount", favoritesCount);
            scenesCount = it.optInt("publishedScenesCount", scenesCount);
            followingCount = it.optInt("followeesCount", followingCount);
            followersCount = it.optInt("followersCount", followersCount);
        };
    }

    open fun clear() {
        followersCount = -1;
        // These use value rather than postValue, so clear must be called on the main thread, and
        // observers see null at once.
        followers.value = null;
        followingCount = -1;
        following.value = null;
        scenesCount = -1;
        ambiences.value = null;
        favoritesCount = -1;
        favorites.value = null;

        // force=true skips the loaded check, so the record and all four lists are fetched again.
        loadDetails(true);
    }

    // Updates the current user's following list and this user's followers list locally
    fun toggleFollow(): Boolean {
        // A second toggle undoes the first by removing this user from the current user's following
        // and the current user from this user's followers, matched by userId.
        if (followToggled) {
            followToggled = false;

            // With no current user the lists stay as they are, but followToggled has already
            // flipped.
            UserRepository.currentUser?.let { current ->
                val newFollowing = current.following.value
                    ?.filter { u -> u.userId != userId }?.toTypedArray();
                // A null list stays null, but its count becomes 0.
                current.followingCount = newFollowing?.size ?: 0;
                current.following.postValue(newFollowing);

                val newFollowers = followers.value
                    ?.filter { u -> u.userId != current.userId }?.toTypedArray();
                followersCount = newFollowers?.size ?: 0;
                followers.postValue(newFollowers);
            };
        } else {
            followToggled = true;

            UserRepository.currentUser?.let { current ->
                val newFollowing = current.following.value
                    ?.let { arrayOf(this, *it) } ?: arrayOf(this);
                current.followingCount = newFollowing.size;
                current.following.postValue(newFollowing);

                val newFollowers = followers.value
                    ?.let { arrayOf<User>(current, *it) } ?: arrayOf<User>(current);
                followersCount = newFollowers.size;
                followers.postValue(newFollowers);
            };
        };

        // The result is the new state: true after a follow and false after an unfollow.
        return followToggled;
    }
}
