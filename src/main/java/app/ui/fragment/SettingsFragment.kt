/*
 * Lets the user edit privacy, announcement and notification preferences. Each change is applied at
 * once to UserRepository.currentUser, and the name of the changed group is recorded in
 * changedKeys. Spinners and switches are seeded from the current user in onViewCreated, so the
 * screen shows what the in-memory user holds. When the fragment stops, onStop builds one JSON body
 * from only the recorded groups and PATCHes it to "me" on an IO coroutine.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import app.data.Api
import app.data.UserRepository
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class SettingsFragment : NavigationFragment {
    constructor() : super(null)
    constructor(parent: NavigationFragment) : super(parent)

    /**
     * Checks the switch only when the user's announcements list holds exactly this value; a
     * missing user or list leaves it unchecked.
     */
    fun bindAnnouncementSwitch(switch: SwitchCompat, value: String) {
        switch.isChecked = UserRepository.currentUser?.announcements?.firstOrNull { v -> v == value } != null
        switch.setOnClickListener(AnnouncementSwitchListener(value, switch, this))
    }

    /**
     * Holds the group names "privacy", "announcements" and "notifications" that onStop turns into
     * request fields; as a set, repeated edits record a group once, and onStop does not clear it.
     */
    val changedKeys = mutableSetOf<String>()
    /**
     * Works like bindAnnouncementSwitch, but matches against the user's notifications list.
     */
    fun bindNotificationSwitch(switch: SwitchCompat, value: String) {
        switch.isChecked = UserRepository.currentUser?.notifications?.firstOrNull { v -> v == value } != null
        switch.setOnClickListener(NotificationSwitchListener(value, switch, this))
    }

    override fun onStop() {
        super.onStop()
        // If no change was recorded, no request is made.
        if (changedKeys.isNotEmpty()) {
            // With no current user nothing is sent, even when keys were recorded.
            UserRepository.currentUser?.let { u ->
                val data = JSONObject()
                // Both privacy values are sent together, whichever one changed; for example,
                // publicFavorites true and publicSocial false give settings.privacy = {favorites:
                // public, social: private}.
                if (changedKeys.contains("privacy")) {
                    data.put("settings", JSONObject().apply {
                        put("privacy", JSONObject().apply {
                            put("favorites", if (u.publicFavorites) "public" else "private")
                            put("social", if (u.publicSocial) "public" else "private")
                        })
                    })
                }
                if (changedKeys.contains("announcements")) {
                    // Sends the user's whole current list, not just the entry that was toggled.
                    data.put("announcements", JSONArray(u.announcements))
                }
                if (changedKeys.contains("notifications")) {
                    data.put("notifications", JSONArray(u.notifications))
                }
                // The request runs in a new scope that is not tied to the fragment, so it still
                // runs after the view is gone, and its result is not checked.
                CoroutineScope(Dispatchers.IO).launch {
                    Api.patchJson("me", data.toString())
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val spinnerFavoritePrivacy = view.findViewById<Spinner>(R.id.spinnerFavoriteChoice)
        val spinnerSocialPrivacy = view.findViewById<Spinner>(R.id.spinnerSocialChoice)
        // One adapter serves both spinners; position 0 means public and 1 means private, matching
        // the setSelection and onItemSelected mapping.
        val spinnerAdapter = ArrayAdapter.createFromResource(view.context, R.array.privacy_choices, R.layout.item_settings)

        spinnerFavoritePrivacy.adapter = spinnerAdapter
        spinnerSocialPrivacy.adapter = spinnerAdapter

        // A missing user or a false flag selects position 1, private.
        spinnerFavoritePrivacy.setSelection(if (UserRepository.currentUser?.publicFavorites == true) 0 else 1)
        spinnerSocialPrivacy.setSelection(if (UserRepository.currentUser?.publicSocial == true) 0 else 1)

        spinnerFavoritePrivacy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                // Writes straight into the in-memory user. The server is updated only later, in
                // onStop. The spinner also reports its first layout, which changes nothing.
                if (UserRepository.currentUser?.publicFavorites != (position == 0)) changedKeys.add("privacy")
                UserRepository.currentUser?.publicFavorites = position == 0
            }

            override fun onNothingSelected(p1: AdapterView<*>?) {

            }
        }

        spinnerSocialPrivacy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                // Shares the "privacy" key with the favorites spinner, since onStop sends both
                // privacy values in one object.
                if (UserRepository.currentUser?.publicSocial != (position == 0)) changedKeys.add("privacy")
                UserRepository.currentUser?.publicSocial = position == 0
            }

            override fun onNothingSelected(p1: AdapterView<*>?) {

            }
        }

        view.findViewById<View>(R.id.textLogout).setOnClickListener(MainActivityClick.INSTANCE)
        view.findViewById<View>(R.id.textDeleteAccount).setOnClickListener(DisableClick(this))

        // These strings are matched exactly against the user's announcements list.
        bindAnnouncementSwitch(view.findViewById(R.id.switchNotif1Choice1), "UPDATE")
        bindAnnouncementSwitch(view.findViewById(R.id.switchNotif1Choice2), "CONTENT")
        bindAnnouncementSwitch(view.findViewById(R.id.switchNotif1Choice3), "SURVEY")
        bindAnnouncementSwitch(view.findViewById(R.id.switchNotif1Choice4), "NEWS")

        // These notification values are matched against the user's notifications list.
        bindNotificationSwitch(view.findViewById(R.id.switchNotif2Choice1), "FOLLOWER")
        bindNotificationSwitch(view.findViewById(R.id.switchNotif2Choice2), "FOLLOWING")
        bindNotificationSwitch(view.findViewById(R.id.switchNotif2Choice3), "LIKE")
        bindNotificationSwitch(view.findViewById(R.id.switchNotif2Choice4), "METRIC")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }
    companion object {
        const val INITIAL_VALUE = 0
    }
}
