/*
 * Binds one notification to a list row: its HTML summary, its age, and one of three image views
 * picked by the notification's type code. The row background depends on the notification's recent
 * flag and comes from the drawable shared in the companion object. For ambience types the holder
 * also seeds the ambience and user caches from the message when they hold no entry yet. The click
 * listener gets the holder itself, whose public notification field holds the last bound item, and
 * refresh() reapplies the background for that same item.
 */
package app.ui.holder

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.AmbienceRepository
import app.data.FeedMessage
import app.data.NotificationMessage
import app.data.SceneData
import app.data.User
import app.data.UserRepository
import app.ui.imageload.NoopBitmapCallback
import com.brirotix.app.R
import com.brirotix.app.ui.component.AmbienceImage
import com.brirotix.app.ui.component.RoundImage
import com.brirotix.app.ui.component.UserImage
import org.json.JSONObject

class NotificationHolder(root: ViewGroup) : BaseViewHolder(root, R.layout.item_notification)
{
    private val notifText = itemView.findViewById<TextView>(R.id.notifText)
    private val notifAge = itemView.findViewById<TextView>(R.id.notifAge)
    private val userImage = itemView.findViewById<UserImage>(R.id.userImage)
    /**
     * Public field, unlike the other image views, so code outside the holder can reach the
     * ambience image.
     */
    @JvmField val ambienceImage = itemView.findViewById<AmbienceImage>(R.id.ambienceImage)
    private val roundImage = itemView.findViewById<RoundImage>(R.id.roundImage)
    
    /**
     * Set by bind() even when null, before its early return, so a null bind leaves the views
     * showing the previous item.
     */
    @JvmField var notification: NotificationMessage? = null
    
    companion object
    {
        // Loaded once, on the first bind that needs it, from that holder's resources; that row
        // draws it and the others draw copies, as a Drawable keeps one size and one view to redraw.
        private var unreadBackground: Drawable? = null
    }
    
    init
    {
        // Created once per holder; because it holds the holder rather than an item, it sees
        // whichever notification is bound at click time.
        itemView.setOnClickListener(NotificationClickListener(this))
    }
    
    override fun refresh()
    {
        // With no notification bound the recent check fails, so the unread background is applied.
        updateBackground()
        ambienceImage?.alpha = 1f
    }
    
    fun bind(notification: NotificationMessage?)
    {
        this.notification = notification
        if (notification == null) return
        
        updateBackground()
        val summary = notification.getSummary()
        // On API 24 and above the compact mode flag is used; older releases fall back to the
        // deprecated one-argument overload.
        notifText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Html.fromHtml(summary, Html.FROM_HTML_MODE_COMPACT)
        }
        else
        {
            @Suppress("DEPRECATION")
            Html.fromHtml(summary)
        }
        
        notifAge.text = notification.age
        
        // Each branch sets the visibility of all three image views, since a recycled row keeps the
        // previous item's state.
        when (notification.type)
        {
            // Notifications about an ambience
            1, 4, 5, 6 ->
            {
                // Throws ClassCastException if an item with one of these types is not a
                // FeedMessage.
                val msg = notification as FeedMessage
                ambienceImage.setImage(
                    notification.imageUrl,
                    notification.imageUrl,
                    NoopBitmapCallback.instance
                )
                roundImage.visibility = View.GONE
                userImage.visibility = View.GONE
                ambienceImage.visibility = View.VISIBLE
                
                //Mock the scene in the cache of AmbienceRepository
                val ambienceRepository = AmbienceRepository.instance!!
                // Only fills a missing entry; a scene already cached under this id is left as it
                // is.
                if (ambienceRepository.scenesById[msg.sceneId] == null)
                {
                    // A minimal scene built from the message: both icon fields get the same image
                    // URL.
                    val scene = SceneData().apply {
                        sceneId = msg.sceneId
                        title = msg.ambienceTitle
                        iconFull = msg.imageUrl
                        iconMobile = msg.imageUrl
                        val userRepository = UserRepository.instance
                        // Reuses a cached user; otherwise a new one is created and stored, so
                        // later lookups of this id return that same instance.
                        var user = userRepository.users[msg.userId]
                        if (user == null)
                        {
                            user = User()
                            user.userId = msg.userId
                            user.name = msg.userName
                            userRepository.users[msg.userId] = user
                        }
                        author = user
                    }
                    ambienceRepository.scenesById[msg.sceneId] = scene
                }
            }

            // Notifications about a user
            2, 3 ->
            {
                // Same cast rule as the ambience branch.
                val msg = notification as FeedMessage
                // The user is built by passing a JSON object with id, name and photo through the
                // repository's parser.
                val json = JSONObject()
                    .put("id", msg.userId)
                    .put("name", msg.userName)
                    .put("photo", "${msg.imageUrl}")
                userImage.user = UserRepository.instance.parseUser(json)
                roundImage.visibility = View.GONE
                userImage.visibility = View.VISIBLE
                ambienceImage.visibility = View.GONE
            }
            
            // Notifications with a local icon
            7 -> {
                // Types 7 and 8 both show a local drawable resource taken from the notification.
                roundImage.drawableId = notification.iconRes
                roundImage.visibility = View.VISIBLE
                userImage.visibility = View.GONE
                ambienceImage.visibility = View.GONE
            }
            8 -> {
                roundImage.drawableId = notification.iconRes
                roundImage.visibility = View.VISIBLE
                userImage.visibility = View.GONE
                ambienceImage.visibility = View.GONE
            }
            // Other types show a remote image
            else ->
            {
                // Any unlisted type loads the notification's image URL into the round image.
                roundImage.url = notification.imageUrl
                roundImage.visibility = View.VISIBLE
                userImage.visibility = View.GONE
                ambienceImage.visibility = View.GONE
            }
        }
    }
    
    /**
     * Recent notifications get no background. All others get the unread drawable, each its own.
     */
    private fun updateBackground()
    {
        if (notification?.recent == true)
        {
            // Recent items drop any background left on a recycled row.
            itemView.background = null
        }
        else if (unreadBackground != null)
        {
            // The row that loaded the shared drawable keeps the original; every later row gets a
            // new instance from its constant state, built with this row's resources.
            itemView.background = unreadBackground!!.constantState!!.newDrawable(itemView.resources)
        }
        else
        {
            // Loaded with a null theme, so only the drawable's own resource values apply.
            unreadBackground = itemView.context.resources
                .getDrawable(R.drawable.bg_unread_notification, null)
            itemView.background = unreadBackground
        }
    }
}
