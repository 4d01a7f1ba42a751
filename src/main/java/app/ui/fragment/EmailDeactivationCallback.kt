/*
 * When invoked with true, it starts deactivateAccount in an IO coroutine and at once opens a
 * dialog with the deactivate_email text. Invoking it with false does nothing.
 */
package app.ui.fragment

import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EmailDeactivationCallback(
    private val fragment: SettingsFragment
) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            // The dialog is not held back until this launch finishes.
            CoroutineScope(Dispatchers.IO).launch {
                deactivateAccount()
            }
            fragment.openDialogWithDefaultPadding(
                R.string.deactivate_email,
                R.string.ok,
                MainActivityCallback
            )
        }
    }
}
