package com.brirotix.app

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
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
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.Storage
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

private object SignIn {
    val app get() = RuntimeEnvironment.getApplication()
    fun prefs() = AppPreferences.instance!!.preferences

    /** The stand-in server over HTTP, as another client calls it. */
    fun call(method: String, path: String, token: String? = null, form: String? = null): JSONObject {
        val c = URL(app.getString(R.string.api_url_base) + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "bearer $it") }
        form?.let { f -> c.doOutput = true; c.outputStream.use { it.write(f.toByteArray()) } }
        return JSONObject((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }

    fun tokens(user: String) = call("POST", "auth/token/login", form = "username=$user%40example.com&password=$user-pass")

    /** Whom the server sees behind the app's saved access token (null: none or refused). */
    fun savedUser(): String? = prefs().getString("accessToken", "")!!.takeIf { it.isNotEmpty() }
        ?.let { call("GET", "me", it).optString("email", null) }

    /** Server state that no HTTP call reads back. */
    fun serverState(name: String): Map<*, *> = server.javaClass.getDeclaredField("api").apply { isAccessible = true }.get(server)
        .let { api -> api.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(api) as Map<*, *> }

    private lateinit var server: Any

    fun process() {
        server = AppRun.server()
        AppRun.startProcess()
    }

    /** Preferences as an earlier run of the app saved them. */
    fun save(vararg p: Pair<String, String>) = prefs().edit().apply { p.forEach { putString(it.first, it.second) } }.commit()

    /** alice signed in by e-mail earlier; the launcher (or the intent made with her token). */
    fun launchSignedIn(intent: (String) -> Intent = { AppRun.launcherIntent() }): Activity {
        process()
        val t = tokens("alice")
        save("loginType" to "email", "accessToken" to t.getString("accessToken"), "refreshToken" to t.getString("refreshToken"))
        return launch(intent(t.getString("accessToken")))
    }

    /** The launcher (or [intent]) to the screen the start settles on. */
    fun launch(intent: Intent = AppRun.launcherIntent()): Activity =
        AppRun.launch(StartActivity::class.java, intent, settleMs = 1_000).let { if (it is StartActivity) next(it) ?: it else it }

    /** The activity [a] starts next, followed as Android would (null: none within [ms]). */
    fun next(a: Activity, ms: Long = 15_000): Activity? =
        if (AppRun.waitFor(ms) { shadowOf(a).peekNextStartedActivity() != null })
            shadowOf(a).nextStartedActivity.let { AppRun.launch(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) }
        else null

    /** What [a] started for a result: the sign-in services' hand-off. */
    fun startedForResult(a: Activity) = shadowOf(a).nextStartedActivityForResult.also { shadowOf(a).nextStartedActivity }

    fun views(v: View, id: Int): List<View> = (if (v.id == id) listOf(v) else emptyList()) +
        if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it), id) } else emptyList()

    fun view(a: Activity, id: Int) = views(a.window.decorView, id).single()

    fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    fun shows(a: Activity, text: Int) = AppRun.waitFor(5_000) { texts(a.window.decorView).contains(a.getString(text)) }

    /** Onboarding's login_error alert shown (then closed). */
    fun loginErrorShown(a: Activity): Boolean {
        val shown = AppRun.waitFor(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true } &&
            texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(a.getString(R.string.login_error))
        ShadowDialog.getLatestDialog()?.dismiss()
        return shown
    }

    /** Taps the positive button of the app's message dialog. */
    fun confirm(a: Activity) {
        AppRun.waitFor(3_000) { views(a.window.decorView, R.id.positiveButton).any { it.isShown } }
        views(a.window.decorView, R.id.positiveButton).last { it.isShown }.performClick()
    }

    fun facebookToken(token: String) = AccessToken(token, app.getString(R.string.facebook_app_id), "fb-$token",
        listOf("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, Date(Long.MAX_VALUE / 2), Date(), Date(Long.MAX_VALUE / 2))

    /** LoginManager's request, in the intent it started: asks for email and public_profile. */
    fun facebookRequest(started: Intent): Parcelable = started.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        .also { r -> assertTrue((r.javaClass.getDeclaredMethod("getPermissions").apply { isAccessible = true }.invoke(r) as Set<*>).containsAll(listOf("email", "public_profile"))) }

    /** What FacebookActivity hands back for the request: LoginClient.Result.[create](request, args). */
    fun facebookResult(started: Intent, create: String, vararg args: Any?): Intent {
        val m = Class.forName("com.facebook.login.LoginClient\$Result").declaredMethods.first { it.name == create && it.parameterCount == args.size + 1 }
        return Intent().putExtra("com.facebook.LoginFragment:Result", m.apply { isAccessible = true }.invoke(null, facebookRequest(started), *args) as Parcelable)
    }

    /** alice's Google account with an id token, as Play services keeps it on the device after a sign-in. */
    fun googleAccount() = Storage.getInstance(app).apply {
        app.getSharedPreferences("com.google.android.gms.signin", 0).edit().putString("defaultGoogleSignInAccount", "g1")
            .putString("googleSignInAccount:g1", JSONObject().put("id", "g1").put("tokenId", "google-token-alice").put("email", "alice@example.com")
                .put("expirationTime", "${Long.MAX_VALUE / 2000}").put("obfuscatedIdentifier", "g1").put("grantedScopes", JSONArray(listOf("openid", "email", "profile"))).toString()).commit()
    }.savedDefaultGoogleSignInAccount!!

    /** Skipped sign-in, then the Profile tab: the login sheet opens over the main screen. */
    fun loginSheet(): Activity = next(AppRun.launchApp().apply { findViewById<View>(R.id.skip_touch_area).performClick() })!!.apply {
        findViewById<View>(R.id.profile).performClick()
        AppRun.waitFor(5_000) { views(window.decorView, R.id.googleSignInButton).isNotEmpty() }
    }

    /** Profile tab, header menu, Settings: as the user opens the settings screen. */
    fun openSettings(main: Activity) {
        main.findViewById<View>(R.id.profile).performClick()
        AppRun.waitFor(5_000) { views(main.window.decorView, R.id.menuButton).isNotEmpty() }
        view(main, R.id.menuButton).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.item_settings))
        AppRun.waitFor(5_000) { views(main.window.decorView, R.id.textLogout).isNotEmpty() }
    }

    /** alice signed in, then Log out in Settings: the screen that follows. */
    fun logout(): Activity? {
        val main = launchSignedIn()
        openSettings(main)
        view(main, R.id.textLogout).performClick()
        return next(main)
    }
}

/** S1: offline, the launch waits with a snackbar; once online a saved token opens the main screen at the launch's deep link. */
@RunWith(RobolectricTestRunner::class)
class SignInLaunchTest {
    @Test
    fun savedTokenOpensMainAtDeepLinkOnceOnline() {
        SignIn.process()
        SignIn.save("loginType" to "email", "accessToken" to SignIn.tokens("alice").getString("accessToken"))
        val cm = SignIn.app.getSystemService(ConnectivityManager::class.java)
        for (n in cm.allNetworks) shadowOf(cm).setNetworkCapabilities(n, cm.getNetworkCapabilities(n)!!.also { shadowOf(it).removeCapability(NET_CAPABILITY_INTERNET) })
        val start = AppRun.launch(StartActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/notifications")), 1_000)
        assertTrue(AppRun.waitFor { SignIn.texts(start.window.decorView).contains("Waiting for network connection…") })
        AppRun.online()
        val main = SignIn.next(start) as MainActivity
        assertTrue(AppRun.waitFor(3_000) { main.navigation.selectedItemId == R.id.notifications })
    }
}

/** S1: no saved token, loginType facebook: the SDK's current Facebook token signs in again (auth/facebook/login). */
@RunWith(RobolectricTestRunner::class)
class SignInLaunchFacebookTest {
    @Test
    fun facebookLoginTypeUsesCurrentFacebookToken() {
        SignIn.process()
        SignIn.save("loginType" to "facebook")
        AccessToken.setCurrentAccessToken(SignIn.facebookToken("facebook-token-bruno"))
        assertTrue(SignIn.launch() is MainActivity)
        assertEquals("bruno@example.com", SignIn.savedUser())
    }
}

/** S1: no saved token, loginType google: Google's silent sign-in signs in again (auth/google/login). */
@RunWith(RobolectricTestRunner::class)
class SignInLaunchGoogleTest {
    @Test
    fun googleLoginTypeUsesSilentSignIn() {
        SignIn.process()
        SignIn.save("loginType" to "google")
        Storage.getInstance(SignIn.app).saveDefaultGoogleSignInAccount(SignIn.googleAccount(), GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(SignIn.app.getString(R.string.googleClientId)).requestEmail().requestProfile().build())
        assertTrue(SignIn.launch() is MainActivity)
        assertEquals("alice@example.com", SignIn.savedUser())
    }
}

/** S2: e-mail sign-in on Onboarding: blank fields send nothing, a wrong password shows login_error, the right one signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun emailSignIn() {
        val onboarding = AppRun.launchApp()
        onboarding.findViewById<View>(R.id.notYetText).performClick()
        val password = onboarding.findViewById<TextView>(R.id.passwordEdit)
        val login = onboarding.findViewById<View>(R.id.loginButton)
        onboarding.findViewById<TextView>(R.id.emailEdit).text = "alice@example.com"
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

/** S3: Facebook on Onboarding: cancel does nothing, an error shows login_error, a token signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInFacebookTest {
    @Test
    fun facebookSignInOnOnboarding() {
        val onboarding = AppRun.launchApp()
        val button = onboarding.findViewById<View>(R.id.facebookSignInButton)
        fun answer(code: Int, create: String, vararg args: Any?) { // FacebookActivity's answer
            button.performClick()
            val sent = SignIn.startedForResult(onboarding).intent
            shadowOf(onboarding).receiveResult(sent, code, SignIn.facebookResult(sent, create, *args))
        }
        answer(RESULT_CANCELED, "createCancelResult", "cancelled")
        assertNull(SignIn.next(onboarding, 1_000))
        assertNull(ShadowDialog.getLatestDialog())
        answer(RESULT_OK, "createErrorResult", "denied", "denied")
        assertTrue(SignIn.loginErrorShown(onboarding))
        answer(RESULT_OK, "createTokenResult", SignIn.facebookToken("facebook-token-bruno"))
        assertTrue(SignIn.next(onboarding) is MainActivity)
        assertEquals("bruno@example.com", SignIn.savedUser())
    }
}

/** S4: Google on Onboarding: the chooser (request 1609); a failed result shows login_error, an account with an id token signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInGoogleTest {
    @Test
    fun googleSignInOnOnboarding() {
        val onboarding = AppRun.launchApp()
        val button = onboarding.findViewById<View>(R.id.googleSignInButton)
        button.performClick()
        var sent = SignIn.startedForResult(onboarding)
        assertEquals(1609, sent.requestCode)
        shadowOf(onboarding).receiveResult(sent.intent, RESULT_CANCELED, Intent())
        assertTrue(SignIn.loginErrorShown(onboarding))
        button.performClick()
        sent = SignIn.startedForResult(onboarding)
        shadowOf(onboarding).receiveResult(sent.intent, RESULT_OK, Intent().putExtra("googleSignInAccount", SignIn.googleAccount()))
        assertTrue(SignIn.next(onboarding) is MainActivity)
        assertEquals("alice@example.com", SignIn.savedUser())
    }
}

/** S3 on the login sheet (LoginPopupFragment): a Facebook token signs in and the sheet closes. */
@RunWith(RobolectricTestRunner::class)
class SignInSheetFacebookTest {
    @Test
    fun facebookOnLoginSheet() {
        val main = SignIn.loginSheet()
        SignIn.view(main, R.id.facebookSignInButton).performClick()
        val sent = SignIn.startedForResult(main).intent
        shadowOf(main).receiveResult(sent, RESULT_OK, SignIn.facebookResult(sent, "createTokenResult", SignIn.facebookToken("facebook-token-bruno")))
        assertTrue(AppRun.waitFor { SignIn.views(main.window.decorView, R.id.facebookSignInButton).isEmpty() })
        assertEquals("bruno@example.com", SignIn.savedUser())
    }
}

/** S4 on the login sheet: the chooser from the main screen (1609), its account signs in and the sheet closes. */
@RunWith(RobolectricTestRunner::class)
class SignInSheetGoogleTest {
    @Test
    fun googleOnLoginSheet() {
        val main = SignIn.loginSheet()
        SignIn.view(main, R.id.googleSignInButton).performClick()
        val sent = SignIn.startedForResult(main)
        assertEquals(1609, sent.requestCode)
        shadowOf(main).receiveResult(sent.intent, RESULT_OK, Intent().putExtra("googleSignInAccount", SignIn.googleAccount()))
        assertTrue(AppRun.waitFor { SignIn.views(main.window.decorView, R.id.googleSignInButton).isEmpty() })
        assertEquals("alice@example.com", SignIn.savedUser())
    }
}

/** S6 then S5: the Onboarding toggle and agree links; skip opens the main screen and is remembered at the next launch. */
@RunWith(RobolectricTestRunner::class)
class SignInSkipTest {
    @Test
    fun toggleAgreeLinksAndSkipRemembered() {
        val onboarding = AppRun.launchApp()
        val agree = onboarding.findViewById<TextView>(R.id.agreeText)
        val form = listOf(R.id.orText, R.id.emailEdit, R.id.passwordEdit, R.id.loginButton).map { onboarding.findViewById<View>(it) }
        fun toggle(formShown: Boolean) {
            onboarding.findViewById<View>(R.id.notYetText).performClick()
            assertTrue(AppRun.waitFor { form.all { it.isShown == formShown } && agree.isShown != formShown && agree.alpha == 1f })
        }
        toggle(true)
        toggle(false)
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

/** S7: a refused saved token is refreshed (auth/token/refresh); the FCM token of the sign-in goes to me/fcm. */
@RunWith(RobolectricTestRunner::class)
class SignInRefreshTest {
    @Test
    fun refusedTokenRefreshedAndFcmTokenSent() {
        SignIn.process()
        SignIn.save("loginType" to "email", "accessToken" to "refused", "refreshToken" to SignIn.tokens("alice").getString("refreshToken"))
        assertTrue(SignIn.launch() is MainActivity)
        assertEquals("alice@example.com", SignIn.savedUser())
        LoginTokenListener.instance.onComplete(Tasks.forResult("fcm-token-1"))
        assertTrue(AppRun.waitFor { (SignIn.serverState("fcm")[1] as JSONObject?)?.optString("token") == "fcm-token-1" })
    }
}

/** S8: Log out in Settings clears the tokens and shows Onboarding. */
@RunWith(RobolectricTestRunner::class)
class SignInLogoutTest {
    @Test
    fun logoutFromSettings() {
        assertTrue(SignIn.logout() is OnboardingActivity)
        assertNull(SignIn.savedUser())
        assertEquals("", SignIn.prefs().getString("refreshToken", null))
    }
}

@RunWith(RobolectricTestRunner::class)
class SignInRelaunchTest {
    /** S1 after S8: Back on Onboarding closes the app; the launcher tapped again while the process runs shows Onboarding. */
    @Test
    fun relaunchAfterLogoutShowsOnboarding() {
        SignIn.logout()!!.onBackPressed()
        assertTrue(SignIn.launch() is OnboardingActivity)
    }
}

/** S8: Delete account in Settings, confirmed: auth/deactivate is sent, then the tokens are cleared and Onboarding shows. */
@RunWith(RobolectricTestRunner::class)
class SignInDeactivateTest {
    @Test
    fun deactivateFromSettings() {
        val main = SignIn.launchSignedIn()
        ShadowChoreographer.setPaused(false) // frames advance the clock, as this test was written for
        SignIn.openSettings(main)
        SignIn.view(main, R.id.textDeleteAccount).performClick()
        SignIn.confirm(main)
        assertTrue(SignIn.shows(main, R.string.deactivate_email))
        SignIn.confirm(main)
        assertTrue(SignIn.next(main) is OnboardingActivity)
        assertNull(SignIn.savedUser())
        assertTrue(AppRun.waitFor { SignIn.serverState("deactivations").containsValue(1) })
    }
}

/** S8: the e-mailed link /account/deactivate/{token} deactivates the account, then the OK logs out to Onboarding. */
@RunWith(RobolectricTestRunner::class)
class SignInDeactivateLinkTest {
    @Test
    fun deactivateLink() {
        val main = SignIn.launchSignedIn { token ->
            val mailed = SignIn.call("POST", "auth/deactivate", token).getString("confirmToken")
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/account/deactivate/$mailed"))
        }
        assertTrue(SignIn.shows(main, R.string.deactivating_done))
        SignIn.confirm(main)
        // logout() runs in the tap; no looper run after it (the finished main screen's Home placeholders pulse on)
        assertEquals(OnboardingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(SignIn.savedUser())
        assertFalse(SignIn.tokens("alice").has("accessToken"))
    }
}

/** S1: loginType google, but the silent sign-in fails (no account on the device): Onboarding, no crash. */
@RunWith(RobolectricTestRunner::class)
class SignInLaunchGoogleFailedTest {
    @Test
    fun failedSilentSignInOpensOnboarding() {
        SignIn.process()
        SignIn.save("loginType" to "google")
        assertTrue(SignIn.launch() is OnboardingActivity)
    }
}
