/*
 * Turns notification JSON objects into message objects. parse reads the type string and builds a
 * FeedMessage or a NewsMessage. It fills the shared fields in parseCommon, then the type-specific
 * fields in parseFeedData or parseContentData. typeFromName maps the type name to an integer code,
 * and parseFeedData branches on that code, so the mapping and the branches must agree. Every
 * parsed message takes its id from one companion counter shared by all parses.
 */
package app.data

import androidx.annotation.DrawableRes
import app.core.Utils
import com.brirotix.app.R
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * Parsed notification; parse returns FeedMessage for feed event types and NewsMessage for every
 * other type.
 */
abstract class NotificationMessage {

    /**
     * Assigned from the companion counter during parsing, so a value of 0 means the message was
     * never parsed.
     */
    var id = 0
    /**
     * Epoch milliseconds from createdTs; stays 0 when createdTs is absent or fails to parse.
     */
    var timestampMillis: Long = 0
    /**
     * Set only when createdTs is present; compares the repository's read date in seconds against
     * the creation time.
     */
    var recent = false
    // Type code as returned by typeFromName
    var type = 9
    /**
     * Formatted by Utils.formatAge; stays empty without createdTs.
     */
    var age: String = ""
    var imageUrl: String? = null
    /**
     * Only the user metric types set a local icon here; 0 means no icon.
     */
    @DrawableRes var iconRes = 0

    abstract fun refresh()
    abstract fun getSummary(): String?

    companion object {
        // Starts at 1, so every parsed id is positive.
        private var nextId = 1

        // Returns null only when the type key is missing. The eight feed names give a FeedMessage,
        // and every other name, unknown ones included, gives a NewsMessage. The read date is
        // passed as a lambda, so the repository is queried only when createdTs exists.
        @Throws(JSONException::class)
        fun parse(json: JSONObject): NotificationMessage? =
            if (!json.has("type")) {
                null
            } else when (json.getString("type")) {
                "METRIC_SCENE_DURATION", "METRIC_USER_DURATION", "METRIC_USER_PLAYS", "LIKE",
                "METRIC_SCENE_PLAYS", "CONTENT_UPDATE", "FOLLOWER", "CONTENT_NEW" -> {
                    FeedMessage().also {
                        parseCommon(it, json) { NotificationsRepository.getInstance().readDate }
                        parseFeedData(it, json)
                    }
                }
                else -> {
                    NewsMessage().also {
                        parseCommon(it, json) { NewsRepository.getInstance().lastReadDate }
                        parseContentData(it, json)
                    }
                }
            }

        private fun parseCommon(n: NotificationMessage, json: JSONObject, getReadDate: () -> Int) {
            // Post-increment: the first message gets 1 and the counter moves to 2.
            n.id = nextId++
            n.type = typeFromName(json.getString("type"))
            // Without createdTs, the timestamp, age and recent flag keep their defaults.
            if (json.has("createdTs")) {
                // Fix the date format for Java
                val dateStr = Pattern.compile("\\.\\d+(?=[^\\.]+$)").matcher(
                    json.getString("createdTs")).replaceAll("")
                // Expects whole seconds followed directly by a zone, e.g. a value ending
                // ":45.123+0000" is matched as ":45+0000" after the regex above.
                val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US)
                try {
                    // A parse failure is ignored and leaves 0, so the age below is then measured
                    // from the epoch.
                    n.timestampMillis = df.parse(dateStr)?.time ?: 0
                } catch (e: Exception) {}

                // E.g. a message created 90 000 ms ago gives 90 seconds passed to formatAge.
                val ageSeconds = (System.currentTimeMillis() - n.timestampMillis) / 1000
                n.age = Utils.formatAge(ageSeconds.toInt())
                // E.g. created at second 1000: a read date of 1060 gives true, 1059 gives false.
                n.recent = getReadDate() >= (n.timestampMillis / 1000) + 60
            }
        }

        // Branches on the code set by parseCommon, so it must run after it. Any exception, such as
        // a missing data object or key, is swallowed. The message is then returned with whatever
        // fields were set before the failure, so this never returns null.
        private fun parseFeedData(n: FeedMessage, json: JSONObject): FeedMessage? {
            try {
                val data = json.getJSONObject("data")
                when (n.type) {
                    // CONTENT_NEW, CONTENT_UPDATE
                    1, 4 -> {
                        // Absent sub-objects are skipped, but a missing key inside a present one
                        // throws and aborts the remaining fields.
                        val followee: JSONObject? = data.optJSONObject("followee")
                        followee?.let {
                            n.userId = followee.getInt("user_id")
                            n.userName = followee.getString("name")
                        }
                        val scene: JSONObject? = data.optJSONObject("scene")
                        scene?.let {
                            n.sceneId = scene.getInt("scene_id")
                            n.ambienceTitle = scene.getString("title")
                            // Scene photos go through AmbienceImageManager, while follower and
                            // liker photos below are stored as given.
                            n.imageUrl = AmbienceImageManager.instance!!.resolveUrl(scene.getString("photo"))
                        }
                        return n
                    }
                    // FOLLOWER
                    2 -> {
                        val follower: JSONObject? = data.optJSONObject("follower")
                        follower?.let {
                            n.userId = follower.getInt("user_id")
                            n.userName = follower.getString("name")
                            n.imageUrl = follower.getString("photo")
                        }
                        return n
                    }
                    // LIKE
                    3 -> {
                        val likeBy: JSONObject? = data.optJSONObject("liked_by")
                        likeBy?.let {
                            n.userId = likeBy.getInt("user_id")
                            n.userName = likeBy.getString("name")
                            n.imageUrl = likeBy.getString("photo")
                        }
                        val scene: JSONObject? = data.optJSONObject("scene")
                        scene?.let {
                            n.sceneId = scene.getInt("scene_id")
                            n.ambienceTitle = scene.getString("title")
                        }
                        return n
                    }
                    // METRIC_SCENE_PLAYS, METRIC_SCENE_DURATION
                    5, 6 -> {
                        val scene: JSONObject? = data.optJSONObject("scene")
                        scene?.let {
                            n.sceneId = scene.getInt("scene_id")
                            n.ambienceTitle = scene.getString("title")
                            n.imageUrl = AmbienceImageManager.instance!!.resolveUrl(scene.getString("photo"))
                        }
                        // Read after the scene, so a missing limit still leaves the scene fields
                        // filled.
                        n.kudosCount = data.getInt("limit")
                        return n
                    }
                    // METRIC_USER_PLAYS, METRIC_USER_DURATION
                    7, 8 -> {
                        n.kudosCount = data.getInt("limit")
                        // Drops any image URL so the local stats icon is shown instead.
                        n.imageUrl = null
                        n.iconRes = R.drawable.ic_stats
                        return n
                    }
                }
            } catch (e: Exception) {}
            return n
        }

        // Fields are read in order; the first missing key stops parsing and leaves the later
        // fields unset. contentTitle comes from content itself, not from its data.
        private fun parseContentData(n: NewsMessage, json: JSONObject): NewsMessage? {
            try {
                val data = json.getJSONObject("content").getJSONObject("data")
                n.title = data.getString("short_text")
                n.subtitle = data.getString("long_text")
                n.imageUrl = data.getString("image")
                n.linkUrl = data.getString("url")
                n.buttonText = data.getString("go_button_text")
                n.contentTitle = json.getJSONObject("content").getString("title")
            } catch (e: Exception) {}
            return n
        }

        // Both "NEWS" and every unknown name map to 9, which is also the field's default.
        fun typeFromName(type: String): Int =
            when (type) {
                "NEWS" -> 9
                "CONTENT_NEW" -> 1
                "FOLLOWER" -> 2
                "LIKE" -> 3
                "CONTENT_UPDATE" -> 4
                "METRIC_SCENE_PLAYS" -> 5
                "METRIC_SCENE_DURATION" -> 6
                "METRIC_USER_PLAYS" -> 7
                "METRIC_USER_DURATION" -> 8
                "CONTENT" -> 10
                "UPDATE" -> 11
                "SURVEY" -> 12
                else -> 9
            }

        // Inverse of typeFromName for the twelve known codes; any other code gives "NEWS".
        fun nameFromType(type: Int): String =
            when (type) {
                9 -> "NEWS"
                1 -> "CONTENT_NEW"
                2 -> "FOLLOWER"
                3 -> "LIKE"
                4 -> "CONTENT_UPDATE"
                5 -> "METRIC_SCENE_PLAYS"
                6 -> "METRIC_SCENE_DURATION"
                7 -> "METRIC_USER_PLAYS"
                8 -> "METRIC_USER_DURATION"
                10 -> "CONTENT"
                11 -> "UPDATE"
                12 -> "SURVEY"
                else -> "NEWS"
            }
    }
}
