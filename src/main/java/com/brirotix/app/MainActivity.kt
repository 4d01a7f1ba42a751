/*
 * Hosts the main screen, and its companion carries process-wide session actions. onCreate
 * publishes the activity as instance and sets up the bottom navigation, back handling and LiveData
 * observers; onResume and onPause toggle AppState.activityResumed, which BrirotixMessagingService
 * reads to decide whether to queue notifications. onNewIntent sends search queries to the
 * SearchFragment and notification taps to the player, and onActivityResult completes Google
 * sign-in. logout stops playback, clears repository caches and stored credentials, then replaces
 * this activity with onboarding.
 */
package com.brirotix.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.provider.SearchRecentSuggestions
import android.util.Log
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.analytics.FirebaseAnalytics
import app.core.AppState
import app.core.ConnectionStatusObserver
import app.core.DeepLinkObserver
import app.core.NavStyleObserver
import app.core.NavVisibilityObserver
import app.core.NotificationBadgeObserver
import app.core.ToastMessageObserver
import app.core.UnreadBadgeObserver
import app.audio.AmbiencePlayer
import app.audio.GenericPlayer
import app.audio.MasterTrack
import com.brirotix.app.audio.PlayService
import com.brirotix.app.data.SearchSuggestionProvider
import app.data.AmbienceRepository
import app.data.Api
import app.data.AppPreferences
import app.data.NewsRepository
import app.data.NotificationStore
import app.data.NotificationsRepository
import app.data.UserRepository
import app.ui.adapter.AmbienceSearchAdapter
import com.brirotix.app.ui.component.BrirotixNavigation
import com.brirotix.app.ui.fragment.PlayerFragment
import com.brirotix.app.ui.fragment.SearchFragment
import com.brirotix.app.ui.list.AmbienceSearchList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Assigned in onCreate and read by the messaging service, showToast and logout to reach
         * the live activity; it is null before the first onCreate.
         */
        @JvmField var instance: MainActivity? = null

        /**
         * Does nothing when no activity instance is set.
         */
        fun showToast(text: String) {
            instance?.let {
                Toast.makeText(it, text, Toast.LENGTH_LONG).show()
            }
        }

        @JvmStatic fun logout() {
            // Only a true login state proceeds, so a repeated call, or one made while the state is
            // still null, returns at once.
            if (AppState.loggedIn.value != true) {
                return
            }

            AmbiencePlayer.stopPlayer()
            MasterTrack.stopPlayer()
            val ambienceRepo = AmbienceRepository.instance
            if (ambienceRepo != null) {
                AmbienceRepository.featured = arrayOf()
                AmbienceRepository.recommended = arrayOf()
                ambienceRepo.scenesById.clear()
                ambienceRepo.listsCache.clear()
                ambienceRepo.searchCache.clear()
                val ambiencesStore = ambienceRepo.favorites
                ambiencesStore.ambiences = null
                // postValue may be called from any thread; observers receive the null later on the
                // main thread.
                ambiencesStore.ambiencesLiveData.postValue(null)
                // ambiences was just set to null, so this always yields -1, the same marker
                // written to scenesCount below.
                UserRepository.currentUser?.favoritesCount = ambiencesStore.ambiences?.size ?: -1
                val selectionStore = ambienceRepo.personal
                selectionStore.ambiences = null
                UserRepository.currentUser?.scenesCount = -1
                selectionStore.ambiencesLiveData.postValue(null)
            }

            // The repository is created if missing so its cache is cleared either way.
            val userRepo = UserRepository.instance ?: UserRepository().also { UserRepository.instance = it }
            userRepo.cache.clear()
            UserRepository.currentUser = null
            AppState.loggedIn.postValue(false)

            // Google sign-out, credential reset and the switch to onboarding run only while an
            // activity instance exists, and AppPreferences.instance must be set or the !! throws.
            instance?.let {
                if (AppPreferences.instance!!.preferences.getString("loginType", null) == "google") {
                    GoogleSignIn.getClient(
                        it,
                        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(it.getString(R.string.googleClientId))
                            .requestEmail()
                            .requestProfile()
                            .build()
                    ).signOut()
                }
                // Each key is overwritten with an empty string and committed on its own,
                // synchronously.
                AppPreferences.instance!!.preferences.edit().putString("loginType", "").commit()
                AppPreferences.instance!!.preferences.edit().putString("accessToken", "").commit()
                AppPreferences.instance!!.preferences.edit().putString("refreshToken", "").commit()

                // Finishing after starting onboarding takes this activity off the back stack.
                it.startActivity(Intent(it, OnboardingActivity::class.java))
                it.finish()
            }
        }
    }

    lateinit var navigation: BrirotixNavigation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Set first so the companion and the messaging service can reach this activity while the
        // rest of setup runs.
        instance = this
        GenericPlayer.errorMessage.observe(this, ToastMessageObserver(this))

        FirebaseAnalytics.getInstance(this)

        // The layout must be set before bottomNav can be found.
        setContentView(R.layout.activity_main)
        navigation = findViewById(R.id.bottomNav)
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Every back press goes to BrirotixNavigation. The default finish is never used.
                    BrirotixNavigation.handleBack()
                }
            }
        )

        // Each observer is bound to this activity's lifecycle, so it stops receiving updates once
        // the activity is destroyed.
        NewsRepository.unreadCountLiveData.observe(this, NotificationBadgeObserver(this))
        NotificationsRepository.countLiveData.observe(this, UnreadBadgeObserver(this))
        AppState.online.observe(this, ConnectionStatusObserver.instance)
        AppState.navigationVisible.observe(this, NavVisibilityObserver(this))
        AppState.themeName.observe(this, NavStyleObserver(this))
        AppState.deepLink.observe(this, DeepLinkObserver(this))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle, persistentState: PersistableBundle?) {
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        // Both restore overloads show the navigation, which NavVisibilityObserver reacts to.
        AppState.navigationVisible.value = true
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        AppState.navigationVisible.value = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super discards everything super just wrote, such as view hierarchy state,
        // so a recreated activity gets nothing of it back.
        outState.clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null && intent.action == Intent.ACTION_SEARCH) {
            intent.getStringExtra(SearchManager.QUERY)?.let {
                // Looks through the child fragments of the nav host and takes the last
                // SearchFragment, or null when the host or its fragment list is missing.
                val current = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                    ?.childFragmentManager?.fragments
                val searchFragment = if (current == null) null else current.lastOrNull { it is SearchFragment }
                if (searchFragment == null) {
                    Log.d(null, "Search fragment not found")
                }

                (searchFragment as? SearchFragment)?.run {
                    val list: AmbienceSearchList = requireView().findViewById(R.id.list)
                    val adapter = list.adapter as AmbienceSearchAdapter
                    adapter.setQuery(it)
                }

                // Non-blank queries are saved as recent suggestions even when no SearchFragment
                // was found.
                if (it.isNotBlank()) {
                    val suggestions = SearchRecentSuggestions(this,
                        SearchSuggestionProvider.AUTHORITY,
                        SearchSuggestionProvider.MODE)

                    suggestions.saveRecentQuery(it, null)
                }
            }
        }
        else if (intent?.getBooleanExtra("notificationOpen", false) == true) {
            PlayerFragment.instance?.updateAmbience()
        }
    }

    override fun onResume() {
        super.onResume()

        // Once set, BrirotixMessagingService stops queuing notifications and scheduling alarms.
        AppState.activityResumed = true
        PlayService.updateSleepTimer()

        val store = NotificationStore.instance ?: NotificationStore(this).also {
            NotificationStore.instance = it
        }

        // Read before store.clear() so the id the messaging service stored is the one used to
        // build the cancelling PendingIntent.
        val requestCode = store.alarmIntentId
        store.clear()

        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(applicationContext, NotificationAlarmReceiver::class.java)
        // The alarm is cancelled through a PendingIntent with the same receiver and request code
        // the messaging service used when scheduling.
        alarmManager.cancel(
            PendingIntent.getBroadcast(
                applicationContext,
                requestCode,
                alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )

        // Every notification this app shows is removed, and the news and notification repositories
        // are refreshed.
        NotificationManagerCompat.from(this).cancelAll()
        NewsRepository.onNewsUpdate()
        NotificationsRepository.updateNotifications()
    }

    override fun onPause() {
        super.onPause()
        // From here on the messaging service queues notifications and schedules its alarm again.
        AppState.activityResumed = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1609 is handled as a Google sign-in result; other codes are ignored.
        if (requestCode == 1609) {
            try {
                Log.d(null,"getSignedInAccount")
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                Log.d(null,"getResult")
                // getResult throws ApiException when sign-in failed, and the catch below shows the
                // same login error dialog.
                val account = task.getResult(ApiException::class.java)
                Log.d(null, if (account?.idToken == null) "null" else "idToken received")
                val token = account?.idToken
                if (account == null || token == null) {
                    // The dialog appears only if BrirotixNavigation currently has a fragment; the
                    // empty lambda does nothing when it is dismissed.
                    BrirotixNavigation.fragment
                        ?.openDialogWithDefaultPadding(R.string.login_error, R.string.ok) {}
                    Log.w(null, "signInResult: error : account or idToken is null")
                } else {
                    // The login runs on the IO dispatcher in a new scope not tied to this
                    // activity's lifecycle, so it goes on after the activity is destroyed.
                    CoroutineScope(Dispatchers.IO).launch {
                        Api.googleLogin(token)
                    }
                }
            } catch (e: ApiException) {
                BrirotixNavigation.fragment
                    ?.openDialogWithDefaultPadding(R.string.login_error, R.string.ok) {}
                Log.w(null, "signInResult: error : $e")
            }
        }
    }
}
