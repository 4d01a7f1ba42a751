/*
 * Registers the app's event notification channel the first time a NotificationHelper is
 * constructed, using a flag kept in the companion object. The companion also holds a priority
 * ordering of notification type numbers and a map from type number to text templates for single
 * and grouped notifications. The templates carry #count#, #user# and #ambience# placeholders for
 * callers to fill in.
 */
package app.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.brirotix.app.R

class NotificationHelper(val context: Context) {
    init {
        // The flag lives in the companion, so only the first instance runs this block and later
        // instances skip it.
        if (!channelCreated) {

            // Create the NotificationChannel on API 26+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT

                val name = context.getString(R.string.event_channel_name)
                // Android ties notifications to this channel by this ID string, so notifications
                // meant for it must be posted with the same ID.
                val channel = NotificationChannel("com.brirotix.app.event_notification", name, importance).apply {
                    val description = context.getString(R.string.event_channel_description)
                    setDescription(description)
                }

                // Register the channel with the system
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }

            // The flag is set outside the version check, so on older API levels the check is also
            // skipped for later instances.
            channelCreated = true
        }
    }

    /**
     * summarySingle is the text for exactly one item, while summaryMultiple needs #count# replaced
     * with the number of items.
     */
    class SummaryText(
        val type: Int,
        val summarySingle: String,
        val summaryMultiple: String,
        val text: String
    )

    companion object {
        /**
         * The flag is kept only in memory, so it is false again after the process restarts.
         */
        private var channelCreated = false

        /**
         * summaries has entries only for 3, 2, 1 and 4. Looking up any other type in this
         * array returns null.
         */
        val priorities = arrayOf(3, 2, 1, 4, 6, 5, 8, 7)

        /**
         * Each key equals the type field of its SummaryText.
         */
        val summaries = mapOf(
            3 to SummaryText(
                3,
                "one like",
                "#count# likes",
                "#user# likes your ambience #ambience#"
            ),
            2 to SummaryText(
                2,
                "one new follower",
                "#count# new followers",
                "#user# is now following you"
            ),
            1 to SummaryText(
                1,
                "one new ambience to discover",
                "#count# new ambiences to discover",
                "#user# has published a new ambience: #ambience#"
            ),
            4 to SummaryText(
                4,
                "one new ambience update",
                "#count# new ambience updates",
                "#user# has updated their ambience: #ambience#"
            )
        )
    }
}
