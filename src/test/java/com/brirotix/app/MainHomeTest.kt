package com.brirotix.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.brirotix.app.ui.fragment.HomeFragment
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

/** Over HTTP to the stand-in server, as a second client would. */
fun http(method: String, path: String, body: String? = null, token: String? = null, type: String = "application/json"): JSONObject {
    val app = RuntimeEnvironment.getApplication()
    val c = URL(app.getString(R.string.api_url_base) + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
    if (body != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", type)
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    return JSONObject(c.inputStream.bufferedReader().readText())
}

/** Starts the app from the launcher, signed in with a saved token (as after an earlier login) or skipped. */
fun startMain(signedIn: Boolean): MainActivity {
    AppRun.server()
    val app = RuntimeEnvironment.getApplication()
    val prefs = app.getSharedPreferences(app.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
    if (signedIn) {
        val token = http("POST", "auth/token/login", "username=alice%40example.com&password=alice-pass", type = "application/x-www-form-urlencoded")
        prefs.putString("loginType", "email").putString("accessToken", token.getString("accessToken"))
    } else prefs.putString("loginType", "skip")
    prefs.commit()
    AppRun.startProcess()
    return AppRun.launch(StartActivity::class.java, AppRun.launcherIntent()) as MainActivity
}

fun MainActivity.shown(): Fragment? =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

@RunWith(RobolectricTestRunner::class)
class MainHomeTest {
    @Test
    fun explore() {
        val main = startMain(true)
        AppRun.waitFor(5_000) { false }
        println("shown: ${main.shown()}")
        val list = main.shown()!!.requireView().findViewById<ViewGroup>(R.id.list)
        println("list: ${list.childCount} items ${(list as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount}")
        for (i in 0 until list.childCount) println("  ${list.getChildAt(i)}")
    }
}
