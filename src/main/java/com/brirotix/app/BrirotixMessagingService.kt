/*
 * Handles incoming Firebase Cloud Messaging data messages and token refreshes. While MainActivity
 * exists, each message first refreshes the notification and news repositories. While that activity
 * is not resumed, messages of listed types are appended to the shared NotificationStore and the
 * whole list is saved to its preferences as JSON, and an alarm for NotificationAlarmReceiver is
 * scheduled while the store holds no alarm id. MainActivity.onResume clears that store and cancels
 * the alarm with the saved request code, so the two classes share the store, its alarmIntentId and
 * that request code.
 */
package com.brirotix.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.core.AppState
import app.data.Api
import app.data.NewsRepository
import app.data.NotificationMessage
import app.data.NotificationStore
import app.data.NotificationsRepository
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class BrirotixMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(null, "Message received: ${message.data.keys.joinToString(", ")}")

        if (MainActivity.instance != null) {
            NotificationsRepository.updateNotifications()
            NewsRepository.onNewsUpdate()
        }

        // The store is a process-wide singleton created on first use; MainActivity.onResume uses
        // the same instance, so both see the queued items and alarmIntentId.
        val store = NotificationStore.instance ?: NotificationStore(this).also {
            NotificationStore.instance = it
        }

        // AppState.activityResumed is true only between MainActivity.onResume and onPause, so
        // notifications are queued only while that activity is not resumed.
        if (!AppState.activityResumed) {
            message.data["type"]?.let { type ->
                if (type in listOf(
                        "METRIC_SCENE_DURATION", "METRIC_USER_DURATION",
                        "METRIC_USER_PLAYS", "LIKE", "METRIC_SCENE_PLAYS",
                        "CONTENT_UPDATE", "FOLLOWER", "CONTENT_NEW"
                    )
                ) {
                    // A missing payload is stored as an empty string; a missing or unlisted type
                    // adds nothing but does not skip the alarm step below.
                    val payload = message.data["payload"] ?: ""
                    store.notifications.add(
                        NotificationStore.NotificationItem(
                            NotificationMessage.typeFromName(type),
                            payload
                        )
                    )
                    // The whole list is serialised as a JSON array of type and payload objects and
                    // replaces the earlier value; commit writes synchronously before returning.
                    val editor = store.preferences.edit()
                    editor.putString(
                        "notifications", JSONArray(store.notifications.map { item ->
                            JSONObject().apply {
                                put("type", item.type)
                                put("payload", item.payload)
                            }
                        }.toTypedArray()).toString()
                    )
                    editor.commit()
                }
            }

            // Zero means no alarm is pending; once the id below is stored, later messages schedule
            // nothing until the stored id is zero again.
            if (store.alarmIntentId == 0) {
                val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
                val alarmIntent = Intent(applicationContext, NotificationAlarmReceiver::class.java)
                val alarmPendingIntent = PendingIntent.getBroadcast(
                    applicationContext,
                    12345,
                    alarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val alarmTimer = Calendar.getInstance()
                // Rounds up to the next even hour: hour 13 gives (1 + 6) * 2 = 14 and hour 14
                // gives 16, while hours 22 and 23 give 24, which the lenient Calendar rolls to
                // midnight of the next day.
                alarmTimer.set(
                    Calendar.HOUR_OF_DAY,
                    (1 + alarmTimer[Calendar.HOUR_OF_DAY] / 2) * 2
                )
                alarmTimer[Calendar.MINUTE] = 0
                alarmTimer[Calendar.SECOND] = 0
                // RTC fires at wall-clock time without waking the device; FLAG_CANCEL_CURRENT
                // replaces any earlier PendingIntent with the same request code.
                alarmManager.set(
                    AlarmManager.RTC,
                    alarmTimer.timeInMillis,
                    alarmPendingIntent
                )
                // The request code is kept in memory and in preferences so MainActivity.onResume
                // can rebuild a matching PendingIntent to cancel this alarm.
                store.alarmIntentId = 12345
                store.preferences.edit().putInt("alarmIntentId", 12345).commit()
            }
        }
    }

    override fun onNewToken(token: String) {
        // The token is sent only while AppState.loggedIn is true, the state that logout() requires.
        if (AppState.loggedIn.value == true) {
            Api.instance?.registerFcmToken(token)
        }
    }
}
