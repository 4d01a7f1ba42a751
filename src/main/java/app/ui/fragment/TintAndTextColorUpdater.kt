/*
 * Callback that tints a drawable with a given colour, sets it as a text view's background, and
 * sets the text to black or white.
 */
package app.ui.fragment

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.widget.TextView

class TintAndTextColorUpdater(
    val drawable: Drawable,
    val textView: TextView
) : (Int, Boolean) -> Unit {

    override fun invoke(color: Int, darkText: Boolean) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the given one.
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        textView.background = drawable
        val textColor = if (darkText) Color.BLACK else Color.WHITE
        textView.setTextColor(textColor)
    }
}
