/*
 * Posts one Android notification per stored entry and then a grouped summary notification, driven
 * by the data held in NotificationStore. Entries are fetched once for posting, and once per type
 * in NotificationHelper.priorities to build a sentence such as "You have 2 waves and 1 like". Each
 * entry's stored data is parsed into a FeedMessage whose fields fill the text template for its
 * type, and tapping the notification opens StartActivity with a link chosen by type. The store is
 * cleared at the end, so the next alarm only sees entries added since this run.
 */
package com.brirotix.app

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.data.FeedMessage
import app.data.NotificationMessage
import app.data.NotificationStore
import app.notify.NotificationHelper
import org.json.JSONObject

class NotificationAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return

        // The store is shared through NotificationStore.instance and is created here only when no
        // instance exists yet.
        val store = NotificationStore.instance ?: NotificationStore(context).also { NotificationStore.instance = it }

        val notificationHelper = NotificationHelper(context)

        // Type 0 gives every stored entry, so each one is posted; by type they also feed the summary.
        val notifications = store.getByType(0)

        // create summary String
        val summaryTextParts = NotificationHelper.priorities.map { type ->

            NotificationHelper.summaries[type]?.let { summary ->
                val count = store.getByType(type).size
                // Types with no stored entries give null and are dropped by filterNotNull, so they
                // add nothing to the sentence.
                if (count == 0) {
                    null
                } else if (count == 1) {
                    summary.summarySingle
                } else {
                    // For example, a template with #count# and 3 entries of that type has #count#
                    // replaced by "3".
                    summary.summaryMultiple.replace("#count#", count.toString())
                }
            }
        }.filterNotNull()

        // Only the first comma becomes " and": parts "2 waves", "3 likes" and "1 follow" join to
        // "2 waves and 3 likes, 1 follow", and a single part is left as it is.
        val summaryTextJoined = summaryTextParts.joinToString(", ").let {
            val andIndex = it.indexOf(',')
            if (andIndex == -1) {
                it
            } else {
                it.replaceRange(andIndex, andIndex + 1, " and")
            }
        }

        val summaryText = "You have $summaryTextJoined"

        val nm = NotificationManagerCompat.from(notificationHelper.context)

        var notificationsDisplayed = 0
        // The entry's position decides its notification id, so an entry whose type has no summary
        // is skipped but still uses up its index.
        for ((index, notification) in notifications.withIndex()) {
            NotificationHelper.summaries[notification.type]?.let { summary ->
                notificationsDisplayed++

                val nb =
                    NotificationCompat.Builder(
                        notificationHelper.context,
                        "com.brirotix.app.event_notification"
                    )

                // stored entries only keep the data part, so the type is added back before parsing
                val payload = NotificationMessage.parse(
                    JSONObject(
                        "{\"type\":\"" + NotificationMessage.nameFromType(summary.type) +
                                "\", \"data\":" + notification.payload + "}"
                    )
                ) as FeedMessage

                // The placeholders are filled from the parsed message; the kudos count is turned
                // into text before it replaces #metric#.
                val notificationText = summary.text
                    .replace("#user#", payload.userName)
                    .replace("#ambience#", payload.ambienceTitle)
                    .replace("#metric#", payload.kudosCount.toString())
                nb.setContentText(notificationText)

                // A lone entry shows the app logo; with several, each one gets its own icon by
                // type.
                val icon =
                    if (notifications.size == 1)
                        // The count here is of all stored entries, including any that are skipped
                        // for having no summary.
                        R.drawable.brirotix_logo
                    else when (summary.type) {
                        2 -> R.drawable.ic_handwave
                        3 -> R.drawable.ic_heart
                        else -> R.drawable.ic_shrug
                    }
                nb.setSmallIcon(icon)

                nb.setGroup("com.brirotix.app.event_notification")

                // Types 2 and 3 link to the sending user's page built from payload.userId; all
                // other types share one fixed profile link.
                val link =
                    if (summary.type != 2 && summary.type != 3)
                        "https://www.app.example/profile"
                    else
                        "https://www.app.example/user/${payload.userId}"
                // The random number becomes the PendingIntent request code, in the range 0 to
                // 999999, which keeps the intents of separate entries apart.
                val rand = Math.random() * 1000000.0

                val notificationIntent = Intent(
                    notificationHelper.context,
                    StartActivity::class.java
                ).apply {
                    data = Uri.parse(link)
                }

                // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent before this one is
                // made, and FLAG_IMMUTABLE stops other apps from changing the intent.
                val flags = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE

                val pendingIntent = PendingIntent.getActivity(
                    notificationHelper.context,
                    rand.toInt(),
                    notificationIntent,
                    flags
                )

                nb.setContentIntent(pendingIntent)
                nb.setNotificationSilent()
                nb.setAutoCancel(true)


                // Ids start at 1 because id 0 is kept for the group summary; posting again with
                // the same id replaces the earlier notification.
                nb.build().let { nm.notify(index + 1, it) }
            }
        }

        // The summary is posted only when at least one entry notification was shown, so a group
        // summary never appears alone.
        if (notificationsDisplayed > 0) {
            val summaryNotificationBuilder =
                NotificationCompat.Builder(notificationHelper.context, "com.brirotix.app.event_notification")
            summaryNotificationBuilder.setContentTitle("New activity")
            summaryNotificationBuilder.setContentText(summaryText)
            summaryNotificationBuilder.setSmallIcon(R.drawable.brirotix_logo)
            summaryNotificationBuilder.setGroup("com.brirotix.app.event_notification")
            summaryNotificationBuilder.setGroupSummary(true)

            val style = NotificationCompat.InboxStyle()
            style.setBigContentTitle("New activity")
            style.addLine(summaryText)
            style.setSummaryText(summaryText)
            summaryNotificationBuilder.setStyle(style)

            summaryNotificationBuilder.setOnlyAlertOnce(true)
            summaryNotificationBuilder.setAutoCancel(true)

            val summaryNotification = summaryNotificationBuilder.build()

            nm.notify(0, summaryNotification)
        }

        // Clearing runs even when nothing was shown, so entries whose type has no summary are
        // dropped as well.
        store.clear()
    }
}
