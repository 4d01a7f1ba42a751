package com.brirotix.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.AppPreferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Small helpers of the sign-in tests. */
private object SignIn {
    val app get() = RuntimeEnvironment.getApplication()
    fun prefs() = AppPreferences.instance!!.preferences

    /** A call to the stand-in server over HTTP, as another client would make it; the status is put in. */
    fun call(method: String, path: String, body: String? = null, token: String? = null, type: String = "application/json"): JSONObject {
        val c = URL(app.getString(R.string.api_url_base) + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", type)
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
        return JSONObject(text).put("status", c.responseCode)
    }

    fun emailTokens(user: String) =
        call("POST", "auth/token/login", "username=$user%40example.com&password=$user-pass", type = "application/x-www-form-urlencoded")

    /** The user the server sees behind the app's saved access token (null when refused). */
    fun savedUser(): String? = prefs().getString("accessToken", null)?.takeIf { it.isNotEmpty() }
        ?.let { call("GET", "me", token = it) }?.optString("email", null)

    /** The activity [a] starts next, followed as Android would (null when none within [ms]). */
    fun next(a: Activity, ms: Long = 5_000): Activity? =
        if (AppRun.waitFor(ms) { shadowOf(a).peekNextStartedActivity() != null })
            shadowOf(a).nextStartedActivity.let { AppRun.launch(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) }
        else null

    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun offline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        for (n in cm.allNetworks) {
            val caps = cm.getNetworkCapabilities(n)!!
            shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(n, caps)
        }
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
        AppRun.waitFor(2_000) { main.navigation.selectedItemId == R.id.notifications }
        assertEquals(R.id.notifications, main.navigation.selectedItemId)
    }
}

/** S2: email sign-in on Onboarding: blank fields send nothing, a wrong password shows login_error, the right one signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun emailSignIn() {
        val onboarding = AppRun.launchApp() as OnboardingActivity
        val email = onboarding.findViewById<TextView>(R.id.emailEdit)
        val password = onboarding.findViewById<TextView>(R.id.passwordEdit)
        val login = onboarding.findViewById<View>(R.id.loginButton)
        email.text = "alice@example.com"
        login.performClick()
        assertNull(SignIn.next(onboarding, 1_000))
        assertNull(ShadowDialog.getLatestDialog())

        password.text = "bruno-pass"
        login.performClick()
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(SignIn.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(onboarding.getString(R.string.login_error)))
        ShadowDialog.getLatestDialog().dismiss()

        password.text = "alice-pass"
        login.performClick()
        assertTrue(SignIn.next(onboarding) is MainActivity)
        assertEquals("alice@example.com", SignIn.savedUser())
    }
}
