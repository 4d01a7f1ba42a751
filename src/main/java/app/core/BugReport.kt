/*
 * Keeps one shared log of recent messages for all reports, and offers to send a report through a
 * dialog on the main thread, choosing the dialog by login state.
 */
package app.core

import android.util.Log
import com.brirotix.app.R
import com.brirotix.app.ui.component.BrirotixNavigation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BugReport(val description: String) {

    companion object {

        /**
         * Holds at most the 100 newest messages.
         */
        val logs = ArrayList<String>()

        fun addLog(message: String) {
            Log.d(null, "BugReport: " + message)
            // At 100 entries the oldest is dropped before adding, so the list never exceeds 100.
            if (logs.size > 99) {
                logs.removeAt(0)
            }
            logs.add(message)
        }
    }



    fun promptAndPost() {
        CoroutineScope(Dispatchers.Main).launch {
            // Nothing is shown if no navigation fragment exists.
            BrirotixNavigation.fragment?.let { fragment ->
                if (AppState.loggedIn.value == true) {
                    // Sending is offered only while AppState.loggedIn is true; otherwise a dialog
                    // without a send option appears.
                    fragment.openConfirmDialog(R.layout.view_bug_report, R.string.send_report, R.string.ignore, BugReportSendCallback(this@BugReport, fragment))
                } else {
                    fragment.openConfirmDialog(R.layout.view_bug_no_report, R.string.ok, 0, BugReportIgnoreCallback)
                }
            }
        }
    }
}
