package com.brirotix.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Parcelable
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import app.core.LoginTokenListener
import app.data.AppPreferences
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

/** Small helpers of the sign-in tests. */
private object SignIn {
    val app get() = RuntimeEnvironment.getApplication()
    fun prefs() = AppPreferences.instance!!.preferences
    init { org.robolectric.shadows.ShadowLog.stream = System.out }

    /** A call to the stand-in server over HTTP, as another client would make it. */
    fun call(method: String, path: String, body: String? = null, token: String? = null, type: String = "application/json"): JSONObject {
        val c = URL(app.getString(R.string.api_url_base) + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", type)
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return JSONObject((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }

    fun emailTokens(user: String) =
        call("POST", "auth/token/login", "username=$user%40example.com&password=$user-pass", type = "application/x-www-form-urlencoded")

    /** The e-mail of the user the server sees behind the app's saved access token (null when none or refused). */
    fun savedUser(): String? = prefs().getString("accessToken", null)?.takeIf { it.isNotEmpty() }
        ?.let { call("GET", "me", token = it) }?.optString("email", null)

    /** Server, process, saved tokens of [user] (as after an earlier e-mail sign-in), then the launcher or [intent]. */
    fun launchSignedIn(user: String, intent: (String) -> Intent = { AppRun.launcherIntent() }): Activity {
        AppRun.server()
        AppRun.startProcess()
        val tokens = emailTokens(user)
        prefs().edit().putString("loginType", "email").putString("accessToken", tokens.getString("accessToken"))
            .putString("refreshToken", tokens.getString("refreshToken")).commit()
        return launch(intent(tokens.getString("accessToken")))
    }

    /** The launcher (or [intent]) to the screen the start settles on. */
    fun launch(intent: Intent = AppRun.launcherIntent()): Activity =
        AppRun.launch(StartActivity::class.java, intent, settleMs = 1_000).let { if (it is StartActivity) next(it) ?: it else it }

    /** The activity [a] starts next, followed as Android would (null when none within [ms]). */
    fun next(a: Activity, ms: Long = 15_000): Activity? =
        if (AppRun.waitFor(ms) { shadowOf(a).peekNextStartedActivity() != null })
            shadowOf(a).nextStartedActivity.let { AppRun.launch(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) }
        else null

    fun views(v: View, id: Int): List<View> = (if (v.id == id) listOf(v) else emptyList()) +
        if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it), id) } else emptyList()

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun shows(a: Activity, text: Int) = AppRun.waitFor(5_000) { texts(a.window.decorView).contains(a.getString(text)) }

    /** The login_error alert of Onboarding, shown (then closed) within a few seconds. */
    fun loginErrorShown(a: Activity): Boolean {
        val shown = AppRun.waitFor(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true } &&
            texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(a.getString(R.string.login_error))
        ShadowDialog.getLatestDialog()?.dismiss()
        return shown
    }

    /** Taps the positive button of the app's message dialog now shown. */
    fun confirm(a: Activity) {
        AppRun.waitFor(3_000) { views(a.window.decorView, R.id.positiveButton).any { it.isShown } }
        views(a.window.decorView, R.id.positiveButton).last { it.isShown }.performClick()
    }

    fun offline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        for (n in cm.allNetworks) {
            val caps = cm.getNetworkCapabilities(n)!!
            shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(n, caps)
        }
    }

    fun facebookToken(token: String) = AccessToken(token, app.getString(R.string.facebook_app_id), "fb-$token",
        listOf("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(Long.MAX_VALUE / 2), Date(), Date(Long.MAX_VALUE / 2))

    /** The login request inside the intent LoginManager started (the SDK's hand-off). */
    fun facebookRequest(started: Intent): Parcelable =
        started.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable("request")!!

    fun facebookPermissions(started: Intent): Any? =
        facebookRequest(started).let { r -> r.javaClass.getDeclaredMethod("getPermissions").apply { isAccessible = true }.invoke(r) }

    /** The result FacebookActivity hands back for the request: LoginClient.Result.[create](request, args). */
    fun facebookResult(started: Intent, create: String, vararg args: Any?): Intent {
        val m = Class.forName("com.facebook.login.LoginClient\$Result").declaredMethods.first { it.name == create && it.parameterCount == args.size + 1 }
        m.isAccessible = true
        return Intent().putExtra("com.facebook.LoginFragment:Result", m.invoke(null, facebookRequest(started), *args) as Parcelable)
    }

    fun googleOptions() = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(app.getString(R.string.googleClientId)).requestEmail().requestProfile().build()

    /** A Google account with an id token, as Play services keeps it on the device after a sign-in. */
    fun googleAccount(idToken: String): GoogleSignInAccount {
        app.getSharedPreferences("com.google.android.gms.signin", 0).edit().putString("defaultGoogleSignInAccount", "g1")
            .putString("googleSignInAccount:g1", JSONObject().put("id", "g1").put("tokenId", idToken).put("email", "alice@example.com")
                .put("expirationTime", "${Long.MAX_VALUE / 2000}").put("obfuscatedIdentifier", "g1")
                .put("grantedScopes", org.json.JSONArray(listOf("openid", "email", "profile"))).toString()).commit()
        return Storage.getInstance(app).savedDefaultGoogleSignInAccount!!
    }

    /** The activity [a] started for a result (the sign-in services' hand-off). */
    fun startedForResult(a: Activity) = shadowOf(a).nextStartedActivityForResult.also { shadowOf(a).nextStartedActivity }

    /** Taps a bottom bar tab of the main screen. */
    fun tab(main: Activity, id: Int) {
        main.findViewById<View>(id).performClick()
        AppRun.waitFor(1_000) { false }
    }

    /** Profile tab, header menu, Settings: as the user opens the settings screen. */
    fun openSettings(main: Activity) {
        tab(main, R.id.profile)
        AppRun.waitFor(5_000) { views(main.window.decorView, R.id.menuButton).isNotEmpty() }
        views(main.window.decorView, R.id.menuButton).first().performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.item_settings))
        AppRun.waitFor(5_000) { views(main.window.decorView, R.id.textLogout).isNotEmpty() }
    }
}

/** S1: the launch waits for a connection, then a saved token opens the main screen at the launch's deep link. */
@RunWith(RobolectricTestRunner::class)
class SignInLaunchTest {
    @Test
    fun savedTokenOpensMainAtDeepLinkOnceOnline() {
        AppRun.server()
        AppRun.startProcess()
        SignIn.offline()
        SignIn.prefs().edit().putString("loginType", "email").putString("accessToken", SignIn.emailTokens("alice").getString("accessToken")).commit()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/notifications"))
        val start = AppRun.launch(StartActivity::class.java, link, settleMs = 1_000)
        assertTrue(start is StartActivity)
        assertTrue(SignIn.texts(start.window.decorView).contains("Waiting for network connection…"))
        AppRun.online()
        val main = SignIn.next(start) as MainActivity
        assertTrue(AppRun.waitFor(3_000) { main.navigation.selectedItemId == R.id.notifications })
    }
}

/** S1: with no saved token, loginType "facebook" signs in again with the SDK's current Facebook token. */
@RunWith(RobolectricTestRunner::class)
class SignInLaunchFacebookTest {
    @Test
    fun facebookLoginTypeUsesCurrentFacebookToken() {
        AppRun.server()
        AppRun.startProcess()
        AccessToken.setCurrentAccessToken(SignIn.facebookToken("facebook-token-bruno"))
        SignIn.prefs().edit().putString("loginType", "facebook").commit()
        assertTrue(SignIn.launch() is MainActivity)
        assertEquals("bruno@example.com", SignIn.savedUser())
    }
}

/** S1: with no saved token, loginType "google" signs in again through Google's silent sign-in. */
@RunWith(RobolectricTestRunner::class)
class SignInLaunchGoogleTest {
    @Test
    fun googleLoginTypeUsesSilentSignIn() {
        AppRun.server()
        AppRun.startProcess()
        Storage.getInstance(SignIn.app).saveDefaultGoogleSignInAccount(SignIn.googleAccount("google-token-alice"), SignIn.googleOptions())
        SignIn.prefs().edit().putString("loginType", "google").commit()
        assertTrue(SignIn.launch() is MainActivity)
        assertEquals("alice@example.com", SignIn.savedUser())
    }
}

/** S2: e-mail sign-in on Onboarding: blank fields send nothing, a wrong password shows login_error, the right one signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun emailSignIn() {
        val onboarding = AppRun.launchApp() as OnboardingActivity
        onboarding.findViewById<View>(R.id.notYetText).performClick()
        val email = onboarding.findViewById<TextView>(R.id.emailEdit)
        val password = onboarding.findViewById<TextView>(R.id.passwordEdit)
        val login = onboarding.findViewById<View>(R.id.loginButton)
        email.text = "alice@example.com"
        login.performClick()
        assertNull(SignIn.next(onboarding, 1_000))
        assertNull(ShadowDialog.getLatestDialog())

        password.text = "bruno-pass"
        login.performClick()
        assertTrue(SignIn.loginErrorShown(onboarding))

        password.text = "alice-pass"
        login.performClick()
        assertTrue(SignIn.next(onboarding) is MainActivity)
        assertEquals("alice@example.com", SignIn.savedUser())
    }
}

/** S3: Facebook on Onboarding: LoginManager asked for email and public_profile; cancel does nothing, error shows login_error, success signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInFacebookTest {
    @Test
    fun facebookSignInOnOnboarding() {
        val onboarding = AppRun.launchApp() as OnboardingActivity
        val button = onboarding.findViewById<View>(R.id.facebookSignInButton)
        button.performClick()
        var sent = SignIn.startedForResult(onboarding).intent
        assertTrue((SignIn.facebookPermissions(sent) as Set<*>).containsAll(listOf("email", "public_profile")))
        shadowOf(onboarding).receiveResult(sent, Activity.RESULT_CANCELED, SignIn.facebookResult(sent, "createCancelResult", "cancelled"))
        assertNull(SignIn.next(onboarding, 1_000))
        assertNull(ShadowDialog.getLatestDialog())

        button.performClick()
        sent = SignIn.startedForResult(onboarding).intent
        shadowOf(onboarding).receiveResult(sent, Activity.RESULT_OK, SignIn.facebookResult(sent, "createErrorResult", "denied", "denied"))
        assertTrue(SignIn.loginErrorShown(onboarding))

        button.performClick()
        sent = SignIn.startedForResult(onboarding).intent
        shadowOf(onboarding).receiveResult(sent, Activity.RESULT_OK, SignIn.facebookResult(sent, "createTokenResult", SignIn.facebookToken("facebook-token-bruno")))
        assertTrue(SignIn.next(onboarding) is MainActivity)
        assertEquals("bruno@example.com", SignIn.savedUser())
    }
}

/** S4: Google on Onboarding: the chooser (request 1609); a failed result shows login_error, an account with an id token signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInGoogleTest {
    @Test
    fun googleSignInOnOnboarding() {
        val onboarding = AppRun.launchApp() as OnboardingActivity
        val button = onboarding.findViewById<View>(R.id.googleSignInButton)
        button.performClick()
        var sent = SignIn.startedForResult(onboarding)
        assertEquals(1609, sent.requestCode)
        shadowOf(onboarding).receiveResult(sent.intent, Activity.RESULT_CANCELED, Intent())
        assertTrue(SignIn.loginErrorShown(onboarding))

        button.performClick()
        sent = SignIn.startedForResult(onboarding)
        val result = Intent().putExtra("googleSignInAccount", SignIn.googleAccount("google-token-alice"))
        shadowOf(onboarding).receiveResult(sent.intent, Activity.RESULT_OK, result)
        assertTrue(SignIn.next(onboarding) is MainActivity)
        assertEquals("alice@example.com", SignIn.savedUser())
    }
}

/** S3/S4 on the login sheet of the main screen (skipped sign-in, Profile tab): Facebook signs in and the sheet closes. */
@RunWith(RobolectricTestRunner::class)
class SignInSheetFacebookTest {
    @Test
    fun facebookOnLoginSheet() {
        val onboarding = AppRun.launchApp()
        onboarding.findViewById<View>(R.id.skip_touch_area).performClick()
        val main = SignIn.next(onboarding) as MainActivity
        SignIn.tab(main, R.id.profile)
        SignIn.views(main.window.decorView, R.id.facebookSignInButton).single().performClick()
        val sent = SignIn.startedForResult(main).intent
        assertTrue((SignIn.facebookPermissions(sent) as Set<*>).containsAll(listOf("email", "public_profile")))
        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, SignIn.facebookResult(sent, "createTokenResult", SignIn.facebookToken("facebook-token-bruno")))
        assertTrue(AppRun.waitFor { SignIn.views(main.window.decorView, R.id.facebookSignInButton).isEmpty() })
        assertEquals("bruno@example.com", SignIn.savedUser())
    }
}

@RunWith(RobolectricTestRunner::class)
class SignInSheetGoogleTest {
    @Test
    fun googleOnLoginSheet() {
        val onboarding = AppRun.launchApp()
        onboarding.findViewById<View>(R.id.skip_touch_area).performClick()
        val main = SignIn.next(onboarding) as MainActivity
        SignIn.tab(main, R.id.profile)
        SignIn.views(main.window.decorView, R.id.googleSignInButton).single().performClick()
        val sent = SignIn.startedForResult(main)
        assertEquals(1609, sent.requestCode)
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", SignIn.googleAccount("google-token-alice")))
        assertTrue(AppRun.waitFor { SignIn.views(main.window.decorView, R.id.googleSignInButton).isEmpty() })
        assertEquals("alice@example.com", SignIn.savedUser())
    }
}

/** S5 (after S6): the Onboarding toggle and agree links, then skip; the skip is remembered at the next launch. */
@RunWith(RobolectricTestRunner::class)
class SignInSkipTest {
    @Test
    fun toggleAgreeLinksAndSkipRemembered() {
        val onboarding = AppRun.launchApp()
        val agree = onboarding.findViewById<TextView>(R.id.agreeText)
        val form = listOf(R.id.orText, R.id.emailEdit, R.id.passwordEdit, R.id.loginButton).map { onboarding.findViewById<View>(it) }
        onboarding.findViewById<View>(R.id.notYetText).performClick()
        AppRun.waitFor(500) { false }
        assertTrue(form.all { it.visibility == View.VISIBLE } && agree.visibility == View.GONE)
        onboarding.findViewById<View>(R.id.notYetText).performClick()
        AppRun.waitFor(500) { false }
        assertTrue(form.all { it.visibility == View.GONE } && agree.visibility == View.VISIBLE && agree.alpha == 1f)
        (agree.text as Spanned).getSpans(0, agree.text.length, URLSpan::class.java).first().onClick(agree)
        assertEquals("https://www.app.example/terms", shadowOf(onboarding).nextStartedActivity.dataString)

        onboarding.findViewById<View>(R.id.skip_touch_area).performClick()
        assertTrue(SignIn.next(onboarding) is MainActivity)
        MainActivity.instance = null // the next launch comes in a new process, with no main screen yet
        val start = Robolectric.buildActivity(StartActivity::class.java, AppRun.launcherIntent()).setup().get()
        AppRun.waitFor { shadowOf(start).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }
}

/** S7: a refused saved token is refreshed (auth/token/refresh); the FCM token goes to me/fcm after sign-in. */
@RunWith(RobolectricTestRunner::class)
class SignInRefreshTest {
    @Test
    fun refusedTokenRefreshedAndFcmTokenSent() {
        val server = AppRun.server()
        AppRun.startProcess()
        SignIn.prefs().edit().putString("loginType", "email").putString("accessToken", "refused")
            .putString("refreshToken", SignIn.emailTokens("alice").getString("refreshToken")).commit()
        assertTrue(SignIn.launch() is MainActivity)
        assertEquals("alice@example.com", SignIn.savedUser())

        LoginTokenListener.instance.onComplete(Tasks.forResult("fcm-token-1"))
        val fcm = server.let { s -> s.javaClass.getDeclaredField("api").apply { isAccessible = true }.get(s) }
            .let { api -> api.javaClass.getDeclaredField("fcm").apply { isAccessible = true }.get(api) as Map<*, *> }
        assertTrue(AppRun.waitFor { (fcm[1] as JSONObject?)?.optString("token") == "fcm-token-1" })
    }
}

/** S8: logout from Settings clears the tokens and shows Onboarding. */
@RunWith(RobolectricTestRunner::class)
class SignInLogoutTest {
    @Test
    fun logoutFromSettings() {
        val main = SignIn.launchSignedIn("alice") as MainActivity
        SignIn.openSettings(main)
        SignIn.views(main.window.decorView, R.id.textLogout).single().performClick()
        assertTrue(SignIn.next(main) is OnboardingActivity)
        assertNull(SignIn.savedUser())
        assertEquals("", SignIn.prefs().getString("refreshToken", null))
    }
}

/** S8: deleting the account from Settings (auth/deactivate), then its e-mailed link /account/deactivate/{token}. */
@RunWith(RobolectricTestRunner::class)
class SignInDeactivateTest {
    @Test
    fun deactivateFromSettingsAndLink() {
        val main = SignIn.launchSignedIn("alice") as MainActivity
        SignIn.openSettings(main)
        SignIn.views(main.window.decorView, R.id.textDeleteAccount).single().performClick()
        SignIn.confirm(main)
        assertTrue(SignIn.shows(main, R.string.deactivate_email))
        SignIn.confirm(main)
        assertTrue(SignIn.next(main) is OnboardingActivity)
        assertNull(SignIn.savedUser())
    }
}

/** S8: the e-mailed link /account/deactivate/{token} deactivates the account, then logs out to Onboarding. */
@RunWith(RobolectricTestRunner::class)
class SignInDeactivateLinkTest {
    @Test
    fun deactivateLink() {
        val main = SignIn.launchSignedIn("alice") { token ->
            val mailed = SignIn.call("POST", "auth/deactivate", token = token).getString("confirmToken")
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/account/deactivate/$mailed"))
        }
        assertTrue(SignIn.shows(main, R.string.deactivating_done))
        SignIn.confirm(main)
        assertTrue(SignIn.next(main) is OnboardingActivity)
        assertNull(SignIn.savedUser())
        assertFalse(SignIn.emailTokens("alice").has("accessToken"))
    }
}

@RunWith(RobolectricTestRunner::class)
class SignInDebugTest {
    @Test
    fun debugLink() {
        val main = SignIn.launchSignedIn("alice") { token ->
            val mailed = SignIn.call("POST", "auth/deactivate", token = token).getString("confirmToken")
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/account/deactivate/$mailed"))
        }
        assertTrue(SignIn.shows(main, R.string.deactivating_done))
        val looper = android.os.Looper.getMainLooper()
        Thread {
            Thread.sleep(30_000)
            repeat(4) {
                val f = android.os.MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }
                val nf = android.os.Message::class.java.getDeclaredField("next").apply { isAccessible = true }
                var m = f.get(looper.queue) as android.os.Message?
                var n = 0
                val sb = StringBuilder()
                while (m != null && n < 100000) { if (n < 12) sb.append("  ${m.`when`} ${m.target} ${m.callback} ${m.what} ${m.obj}\n"); n++; m = nf.get(m) as android.os.Message? }
                println("QUEUE n=$n now=${android.os.SystemClock.uptimeMillis()}\n$sb")
                Thread.getAllStackTraces().filterKeys { it.name.contains("Main Thread") || it.name.contains("queued") }.forEach { (t, st) -> println("STACK ${t.name}\n" + st.take(25).joinToString("\n") { "    $it" }) }
                Thread.sleep(5_000)
            }
        }.apply { isDaemon = true }.start()
        SignIn.confirm(main)
        println("CONFIRMED")
        assertTrue(SignIn.next(main) is OnboardingActivity)
    }
}
