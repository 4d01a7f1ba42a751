/*
 * Closes the fragment's child view and shows a not-found dialog; with a null fragment nothing
 * happens.
 */
package app.core

import app.ui.fragment.NavigationFragment
import com.brirotix.app.R

class AmbienceNotFoundDialog(val fragment: NavigationFragment?) {

    fun run() {
        fragment?.dismissChildFragment()
        fragment?.openDialogWithDefaultPadding(R.string.ambience_not_found, R.string.ok, NotFoundCallback)
    }
}
