/*
 * Wraps a TextView made in code as a list row, so there is no layout file. The constructor styles
 * it once through applyStyle(), which can be called again to restyle a recycled row. Padding
 * arguments are in dp and are converted to rounded pixels.
 */
package app.ui.holder

import android.view.ViewGroup
import android.widget.TextView
import app.core.Utils
import kotlin.math.roundToInt

/**
 * A simple TextView item
 */
class TextRowHolder(
    root: ViewGroup, appearance: Int,
    paddingTop: Int, paddingBottom: Int, paddingSide: Int
): BaseViewHolder(TextView(root.context))
{
    init {
        applyStyle(appearance, paddingTop, paddingBottom, paddingSide)
    }
    
    fun applyStyle(appearance: Int,
                   paddingTop: Int, paddingBottom: Int, paddingSide: Int)
    {
        (itemView as TextView).setTextAppearance(appearance)
        // Side padding fills both left and right; each dp value is converted and then rounded to
        // whole pixels.
        itemView.setPadding(Utils.dpToPx(paddingSide).roundToInt(), Utils.dpToPx(paddingTop).roundToInt(),
                            Utils.dpToPx(paddingSide).roundToInt(), Utils.dpToPx(paddingBottom).roundToInt())
    }
    
    /**
     * Sets the text only; style and padding stay as last applied.
     */
    fun setText(text: String) {
        (itemView as TextView).text = text
    }
}
