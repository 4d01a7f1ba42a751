package com.brirotix.app

import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import stubserver.StubServer
import org.json.JSONObject
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/** Starts the app as Android does: the stand-in server, the content providers, the launcher. */
object AppRun {
    private var server: StubServer? = null

    /** The stand-in backend on loopback, at the port the app's settings name, seed data fresh. */
    fun server(): StubServer {
        val port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url_base)).port
        return (server ?: StubServer.start(port).also { server = it }).also { it.reset() }
    }

    /** The device's networks reach the internet (Robolectric's default ones don't say so). */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        for (network in cm.allNetworks) {
            val caps = cm.getNetworkCapabilities(network)!!
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(network, caps)
            shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, caps) }
        }
    }

    /** Creates the manifest's content providers, as Android does when the process starts. */
    fun startProcess() {
        services.clear()
        ShadowChoreographer.setPaused(true) // frames come as the clock runs, so endless animations let the looper idle
        online()
        val app = RuntimeEnvironment.getApplication()
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!
        for (p in providers.sortedByDescending { it.initOrder }) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider::class.java), p.authority)
        }
    }

    fun launcherIntent(): Intent {
        val context = RuntimeEnvironment.getApplication()
        return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    }

    /** Runs the main looper (on its clock; while [still], the clock stands) and lets the app's background threads go on, until [done]. */
    fun waitFor(timeoutMs: Long = 10_000, still: Boolean = false, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).run { if (still) idle() else idleFor(Duration.ofMillis(50)) }
            startServices()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    private val services = HashMap<String, ServiceController<out Service>>()

    /** Creates (once) and starts the services that the app has asked for, as Android does; one stopped by itself goes. */
    fun startServices() {
        val app = RuntimeEnvironment.getApplication()
        services.values.removeAll { shadowOf(it.get()).isStoppedBySelf.also { stopped -> if (stopped) it.destroy() } }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val name = intent.component?.className ?: app.packageManager.resolveService(intent, 0)?.serviceInfo?.name ?: continue
            val service = services.getOrPut(name) { Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create() }
            service.withIntent(intent).startCommand(0, 1)
        }
    }

    /** The running instance of a started service. */
    fun <T : Service> service(cls: Class<T>): T? = services[cls.name]?.get()?.let { cls.cast(it) }

    /** The whole start: server, process (providers) and the launcher, to the activity it settles on. */
    fun launchApp(intent: Intent = launcherIntent()): Activity {
        server()
        startProcess()
        return launch(StartActivity::class.java, intent)
    }

    /** Follows the activities that each one starts, as Android would, until none starts another. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent, settleMs: Long = 3_000): Activity {
        var current: Activity = Robolectric.buildActivity(cls, intent).setup().get()
        while (true) {
            var next: Intent? = null
            waitFor(settleMs) { shadowOf(current).peekNextStartedActivity() != null }
            next = shadowOf(current).nextStartedActivity ?: return current
            val nextClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            current = Robolectric.buildActivity(nextClass, next).setup().get()
        }
    }
}

/** A second client of the stand-in server (another device of the same users). */
fun http(method: String, path: String, body: String = "", token: String? = null): JSONObject {
    val b = HttpRequest.newBuilder(URI(RuntimeEnvironment.getApplication().getString(R.string.api_url_base) + path))
        .method(method, if (body.isEmpty()) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body))
        .header("Content-Type", if (body.startsWith("{")) "application/json" else "application/x-www-form-urlencoded")
    if (token != null) b.header("Authorization", "Bearer $token")
    val client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
    return JSONObject(client.send(b.build(), HttpResponse.BodyHandlers.ofString()).body().ifEmpty { "{}" })
}

/** A seed user's access token, from the server's email login. */
fun login(user: String) = http("POST", "auth/token/login", "username=$user%40example.com&password=$user-pass").getString("accessToken")

/** Waits until the list has laid out its changes and shows the row at [pos]; returns that row. */
fun RecyclerView.laidOut(pos: Int): View {
    assertTrue("row $pos", AppRun.waitFor { !isLayoutRequested && !hasPendingAdapterUpdates() && findViewHolderForAdapterPosition(pos) != null })
    return findViewHolderForAdapterPosition(pos)!!.itemView
}
