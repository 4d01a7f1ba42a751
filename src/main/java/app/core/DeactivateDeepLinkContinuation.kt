/*
 * Confirms an account deactivation from a deep link: it requests a confirm URL built from the
 * third segment, suspends until JsonParseCallback resumes it with the parsed JSON, then on the
 * main thread closes the child fragment and shows a result dialog.
 */
package app.core

import app.data.Api
import app.data.JsonParseCallback
import app.net.CronetClient
import app.ui.fragment.NavigationFragment
import com.brirotix.app.MainActivity
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

suspend fun deactivateDeepLinkContinuation(segments: List<String>, fragment: NavigationFragment?) {

    // Requires three or more segments; segments a, b, xyz give auth/deactivate/confirm/xyz.
    val path = "auth/deactivate/confirm/${segments[2]}"
    val urlString = Api.instance!!.buildUrl(path)

    val response: JSONObject? = suspendCoroutine { continuation ->
        CronetClient.instance?.getString(urlString, 0, false, JsonParseCallback(continuation))
    }

    CoroutineScope(Dispatchers.Main).launch {
        fragment?.dismissChildFragment()

        // A null response selects the error dialog.
        if (response == null) {
            fragment?.openDialogWithDefaultPadding(R.string.deactivating_error, R.string.ok) {}
        } else {
            fragment?.openDialogWithDefaultPadding(R.string.deactivating_done, R.string.ok) {
                MainActivity.logout()
            }
        }
    }
}
