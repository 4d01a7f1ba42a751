/*
 * Receives a palette color and an animate flag, records both on the AmbienceFragment, and saves
 * the window's current status bar color as backgroundColor. It then tints the status bar and the
 * close button with the new color.
 */
package app.ui.fragment

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.widget.ImageView
import app.core.Utils
import com.brirotix.app.R

class StatusBarColorUpdater(private val fragment: AmbienceFragment) : (Int, Boolean) -> Unit {
    override fun invoke(color: Int, doAnim: Boolean) {

        fragment.previousBackgroundColor = color
        fragment.isOpenedFromCard = doAnim
        // This read happens before setStatusBarColor, so backgroundColor holds the outgoing color;
        // it falls back to 0 when the view is gone.
        fragment.backgroundColor = fragment.view?.let {
            Log.d(null, "getStatusBarColor: ${(it.context as Activity).window.statusBarColor}")
            (it.context as Activity).window.statusBarColor }?: 0
        fragment.isOpening = Utils.lightStatusBar

        // ORing with Color.BLACK sets alpha to 0xFF while keeping the RGB bits, so a translucent
        // palette color is shown opaque.
        Utils.setStatusBarColor(color or Color.BLACK, doAnim, fragment.view, 100)
        // The palette arrives asynchronously, so the screen may already be closed.
        fragment.view?.findViewById<ImageView>(R.id.closeButton)?.let {
            it.backgroundTintList = ColorStateList.valueOf(color)
            it.imageTintList = if (doAnim) ColorStateList.valueOf(0xff4A4A4A.toInt()) else ColorStateList.valueOf(Color.WHITE)

        }

    }
}
