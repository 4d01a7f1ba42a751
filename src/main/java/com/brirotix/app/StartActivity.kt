package com.brirotix.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.core.AppState
import app.core.GoogleSignInCompleteListener
import app.core.SnackbarAcceptObserver
import app.core.Utils
import app.core.showWaitingMessage
import app.core.tokenAuthentication
import app.data.Api
import app.data.AppPreferences
import app.data.NewsRepository
import app.net.CronetClient

import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StartActivity : AppCompatActivity() {
    companion object {
        const val NO_FLAGS = 0
        /**
         * Uses the saved access token if there is one: tokenAuthentication checks it (refreshing it
         * when refused) and opens either the main screen or the provider login on the UI thread.
         * Without a saved token, it goes straight to provider login.
         */
        @JvmStatic
        fun restoreAccessToken(activity: StartActivity) {
            var found = false
            AppPreferences.instance!!.preferences.getString("accessToken", null)?.let {
                CronetClient.instance?.authToken = it
                CoroutineScope(Dispatchers.Main).launch {
                    tokenAuthentication(activity)
                }
                // Set as soon as the check is launched, not when it finishes, so the fallback
                // below runs only when no token was stored.
                found = true
            }
            if (!found)
                activity.attemptProviderLogin()

        }
    }

    /**
     * Picks the sign-in path from the stored loginType. A null or unknown value leads to
     * onboarding.
     */
    fun attemptProviderLogin() {
        val loginType = AppPreferences.instance!!.preferences.getString("loginType", null)
        when(loginType) {
            "facebook" -> {
                var found = false
                AccessToken.getCurrentAccessToken()?.token?.let {
                    CoroutineScope(Dispatchers.IO).launch {
                        tokenLoginCheck(it, this@StartActivity)
                    }
                    found = true
                }
                // There is no current Facebook token, so the user must sign in again.
                if (!found)
                    openOnboarding()
            }
            "google" -> {
                try {
                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(getString(R.string.googleClientId))
                            .requestEmail()
                            .requestProfile()
                            .build()
                    // A silent sign-in shows no UI. The listener handles both success and failure.
                    val resultTask = GoogleSignIn.getClient(this, gso).silentSignIn()
                    resultTask.addOnCompleteListener(GoogleSignInCompleteListener(this))
                } catch (e: Exception) {
                    openOnboarding()
                }
            }
            "skip" -> openMainActivity()
            else -> {
                openOnboarding()
            }
        }
    }

    /**
     * Calls finish() so that Back does not return to this screen.
     */
    fun openMainActivity() {
        startActivity(Intent(this@StartActivity, MainActivity::class.java))
        finish()
    }

    fun openOnboarding() {
        startActivity(Intent(this@StartActivity, OnboardingActivity::class.java))
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.setAdvertiserIDCollectionEnabled(false)

        AppState.networkStatus.connectionStatus(applicationContext)

        // A deep link takes precedence. The fixed notifications URL is used only when there is no
        // link and the extras contain "title".
        val data: Uri? = intent?.data
        if (data != null) {
            AppState.deepLink.value = data.toString()
        }
        if (data == null) {
            if (intent?.extras?.containsKey("title") == true) {
                AppState.deepLink.value = "https://www.app.example/notifications"
            }
        }

        // A main screen still runs (neither finishing nor destroyed), so all login checks are skipped.
        if (MainActivity.instance?.let { !it.isFinishing && !it.isDestroyed } == true) {
            openMainActivity()
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            // When the app is online, no snackbar is shown and the token is restored without
            // waiting for a connection.
            if (AppState.online.value != true) {
                val snackbar = Snackbar.make(window.decorView, "Waiting for network connection…", Snackbar.LENGTH_INDEFINITE)
                // Lift the snackbar by 50dp, falling back to raw pixels without a context
                snackbar.view.translationY = Utils.appContext?.resources?.displayMetrics?.let { -50 * it.density } ?: -50f
                snackbar.show()
                CoroutineScope(Dispatchers.Main).launch {
                    // After 6 s the snackbar offers to exit.
                    showWaitingMessage(snackbar, this@StartActivity)
                }
                // Once online, the observer is removed and the token is restored, once.
                AppState.online.observe(this@StartActivity, SnackbarAcceptObserver(snackbar, this@StartActivity))

            } else {
                NewsRepository.reset()
                restoreAccessToken(this@StartActivity)
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // True only while this screen is resumed.
        AppState.activityResumed = true
    }

    override fun onPause() {
        super.onPause()
        AppState.activityResumed = false
    }
}
