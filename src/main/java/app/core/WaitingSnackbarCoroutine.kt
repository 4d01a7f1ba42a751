/*
 * After six seconds, if the snackbar is still showing, changes its text and adds an Exit action
 * tied to the start screen.
 */
package app.core

import com.google.android.material.snackbar.Snackbar
import com.brirotix.app.StartActivity
import kotlinx.coroutines.delay

suspend fun showWaitingMessage(snackbar: Snackbar, context: StartActivity) {
    delay(6000)

    if (!snackbar.isShown) {
        return
    }

    snackbar.setText("Still waiting\u2026")
    val onClickListener = SnackbarExitClickListener(snackbar, context)
    snackbar.setAction("Exit", onClickListener)
}
