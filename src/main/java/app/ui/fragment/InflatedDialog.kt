/*
 * Message dialog that places a custom layout where its text view sits. After the parent builds the
 * view, the given layout is inflated and inserted at the text view's index with the same id.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.brirotix.app.R

open class InflatedDialog(parent: NavigationFragment, private val layoutId: Int, positiveTextRes: Int, negativeTextRes: Int)
    : MessageDialogFragment(parent, 0, positiveTextRes, negativeTextRes) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val old = view.findViewById<View>(R.id.dialogText)
        // The dialog root must be a ViewGroup, or this cast throws.
        val layout = view as ViewGroup
        val position = layout.indexOfChild(old)
        val dialog = layoutInflater.inflate(layoutId, layout, false)
        dialog.id = old.id
        layout.addView(dialog, position)
        layout.requestLayout()
    }
}
