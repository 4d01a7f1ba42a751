/*
 * Fills the shared FeedMessage.textTemplates map with localized strings from resources, so the
 * texts are reachable through the companion without a Context. It registers two groups: kudos
 * milestone texts keyed kudos_pre_ plus a count, and notification texts keyed text_ plus a number.
 * The returned FeedMessage is simply a new instance; the templates themselves live in the
 * companion map.
 */
package com.brirotix.app.startup

import android.content.Context
import androidx.startup.Initializer
import app.data.FeedMessage
import com.brirotix.app.R

class PersonalNotificationsInitializer : Initializer<FeedMessage> {
    override fun create(context: Context): FeedMessage {
        // Milestone keys run from 100 to 100000, and each key's suffix matches the number in its
        // resource name.
        FeedMessage.textTemplates["kudos_pre_100"] = context.resources.getString(R.string.kudos_pre_100)
        FeedMessage.textTemplates["kudos_pre_1000"] = context.resources.getString(R.string.kudos_pre_1000)
        FeedMessage.textTemplates["kudos_pre_5000"] = context.resources.getString(R.string.kudos_pre_5000)
        FeedMessage.textTemplates["kudos_pre_10000"] = context.resources.getString(R.string.kudos_pre_10000)
        FeedMessage.textTemplates["kudos_pre_25000"] = context.resources.getString(R.string.kudos_pre_25000)
        FeedMessage.textTemplates["kudos_pre_50000"] = context.resources.getString(R.string.kudos_pre_50000)
        FeedMessage.textTemplates["kudos_pre_100000"] = context.resources.getString(R.string.kudos_pre_100000)

        // Numeric keys are not in resource order: text_4 is the content-update text and text_2 the
        // follower text. The number, not the position, ties a key to its string.
        FeedMessage.textTemplates["text_1"] = context.resources.getString(R.string.notif_text_content_new)
        FeedMessage.textTemplates["text_4"] = context.resources.getString(R.string.notif_text_content_update)
        FeedMessage.textTemplates["text_2"] = context.resources.getString(R.string.notif_text_follower)
        FeedMessage.textTemplates["text_3"] = context.resources.getString(R.string.notif_text_like)
        FeedMessage.textTemplates["text_6"] = context.resources.getString(R.string.notif_text_metric_scene_duration)
        FeedMessage.textTemplates["text_5"] = context.resources.getString(R.string.notif_text_metric_scene_plays)
        FeedMessage.textTemplates["text_8"] = context.resources.getString(R.string.notif_text_metric_user_duration)
        FeedMessage.textTemplates["text_7"] = context.resources.getString(R.string.notif_text_metric_user_plays)

        return FeedMessage()
    }
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
