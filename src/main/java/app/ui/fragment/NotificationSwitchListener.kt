/*
 * Keeps the signed-in user's notifications array in step with a settings switch: on each click it
 * adds or removes this category, then marks "notifications" as changed in SettingsFragment.
 */
package app.ui.fragment

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.data.UserRepository

class NotificationSwitchListener(private val category: String, private val switchView: SwitchCompat, private val owner: SettingsFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        UserRepository.user?.let { user ->
            val checked = switchView.isChecked
            // The indexOf check keeps a category from being added twice; unchecking removes every
            // copy.
            if (checked && user.notifications.indexOf(category) == -1) {
                user.notifications = user.notifications.plus(category)
            }
            if (!checked) {
                user.notifications = user.notifications.filter { it != category }.toTypedArray()
            }
        }

        // This runs even when no user is loaded, so the key is marked changed with nothing edited.
        owner.changedKeys.add("notifications")
    }
}
