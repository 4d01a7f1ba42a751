/*
 * Handles the keyboard's search action for image search. The typed text becomes the list's query,
 * then the soft keyboard is hidden and the field loses focus.
 */
package app.ui.fragment

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.brirotix.app.R
import com.brirotix.app.ui.list.ImageSearchList

class SearchEditorActionListener(val parentFragment: ImageSearchFragment) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, i: Int, e: KeyEvent?): Boolean {
        // Only IME_ACTION_SEARCH triggers a search; other action ids change nothing.
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            val list = parentFragment.requireView().findViewById<ImageSearchList>(R.id.list)
            list?.setQuery(v.text.toString())
            val imm = parentFragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            v.clearFocus()
        }
        // Returns true for every action id, so other actions are consumed as well.
        return true
    }
}
