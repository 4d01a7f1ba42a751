/*
 * Handles the answer of the bug report dialog. On send, it posts the description, debug info and
 * shared log off the main thread and thanks the user; otherwise it shows a different message.
 */
package app.core

import app.ui.fragment.NavigationFragment
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BugReportSendCallback(val bugReport: BugReport, val fragment: NavigationFragment) : (Boolean) -> Unit {

    override fun invoke(sendReport: Boolean) {
        if (sendReport) {
            val report = bugReport.description + "\n\n" + Utils.getDebugInfo() + "\n\nLOG:\n" +  BugReport.logs.joinToString("\n")
            CoroutineScope(Dispatchers.IO).launch {
                postBugReport(report)
            }
            // The thanks dialog opens without waiting for the post.
            fragment.openDialogWithDefaultPadding(R.string.bug_report_thanks, R.string.ok) {}
        } else {
            fragment.openDialogWithDefaultPadding(R.string.bug_report_no_thanks, R.string.ok) {}
        }
    }
}
