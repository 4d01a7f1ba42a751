/*
 * Shows the notifications and news screen and marks both feeds as read each time it resumes.
 * onViewCreated finds the list and the swipe container, makes this fragment the refresh listener
 * and attaches list observers to the news and notification LiveData. A swipe detaches the list
 * adapter and resets both repositories. onResume takes the current time in whole seconds since the
 * epoch as the read date, flags every loaded item recent, zeroes the unread counters and saves the
 * time under the notifsReadDate preference.
 */
package com.brirotix.app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.AppState
import app.core.Utils
import app.data.AppPreferences
import app.data.NewsRepository
import app.data.NotificationsRepository
import app.ui.fragment.NavigationFragment
import app.ui.fragment.NewsListObserver
import app.ui.fragment.NotificationsListObserver
import com.brirotix.app.R
import com.brirotix.app.ui.main.NotificationsList

class NotificationsFragment(parentParam: NavigationFragment? = null) : NavigationFragment(parentParam), SwipeRefreshLayout.OnRefreshListener {

    var swipeRefresh: SwipeRefreshLayout? = null
    var notificationsList: NotificationsList? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onRefresh() {
        notificationsList?.setAdapter(null)
        NotificationsRepository.reset()
        NewsRepository.reset()
    }

    override fun onResume() {
        super.onResume()
        val newsRepo = NewsRepository.getInstance()
        // Milliseconds divided by 1000 give whole seconds with the remainder dropped, then
        // narrowed to Int.
        newsRepo.lastReadDate = (System.currentTimeMillis() / 1000L).toInt()
        for (news in newsRepo.items) {
            news.recent = true
        }
        NewsRepository.unreadCountLiveData.value = 0

        val newsDate = (System.currentTimeMillis() / 1000L).toInt()
        // The !! throws if AppPreferences has no instance by the time this fragment resumes.
        val local = AppPreferences.instance!!
        val editor = local.preferences.edit()
        editor.putInt("notifsReadDate", newsDate)
        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded; that result is ignored here.
        editor.commit()

        val notifsRepo = NotificationsRepository.getInstance()
        notifsRepo.readDate = (System.currentTimeMillis() / 1000L).toInt()
        for (item in notifsRepo.items) {
            item.recent = true
        }
        // Setting value directly must happen on the main thread, which is where onResume runs.
        NotificationsRepository.countLiveData.value = 0

        val notifsDate = (System.currentTimeMillis() / 1000L).toInt()
        val data = AppPreferences.instance!!
        val editor2 = data.preferences.edit()
        editor2.putInt("notifsReadDate", notifsDate)
        editor2.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.setStatusBarColor(Color.WHITE, true, view, 0)

        AppState.playerStyle.value = "standard"
        AppState.themeName.value = "white"

        // Found on this fragment's view: on the activity the first R.id.list may still belong to
        // the screen being replaced. If it is absent this is null, and onRefresh skips detaching
        // the adapter.
        notificationsList = view.findViewById(R.id.list)
        val layout = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        if (layout != null) {
            swipeRefresh = layout
            layout.setOnRefreshListener(this)
        }

        NewsRepository.newsItemsLiveData.observe(viewLifecycleOwner, NewsListObserver(this))
        NotificationsRepository.notificationsLiveData.observe(viewLifecycleOwner,
                NotificationsListObserver(this))
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
