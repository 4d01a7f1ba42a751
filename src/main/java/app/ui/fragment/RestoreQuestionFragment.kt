/*
 * Shows a draggable sheet that asks whether to restore. Its submit button is handled by
 * RestoreClick and its cancel button by ReturnClick, each given this fragment.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brirotix.app.R

class RestoreQuestionFragment : DraggableSheet {
    constructor() : super(null)
    constructor(parent: NavigationFragment) : super(parent)

    /**
     * Starts false and is public, so anything holding this fragment, such as those click
     * listeners, can read or set it.
     */
    var restoreRequested = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.submitButton).setOnClickListener(RestoreClick(this))
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(ReturnClick(this))
    }

    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_restore, container, false)
    }
}
