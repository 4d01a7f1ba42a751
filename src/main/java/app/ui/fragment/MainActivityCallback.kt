/*
 * Logs out through MainActivity, ignoring the Boolean it receives.
 */
package app.ui.fragment

import com.brirotix.app.MainActivity

object MainActivityCallback : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        MainActivity.logout()
    }
}
