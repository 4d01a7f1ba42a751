/*
 * A draggable sheet for reporting the scene given by sceneId. Enabling navigation records the
 * sheet's translationY and registers a layout listener on the root view. Preparing a transition
 * hides the soft keyboard and removes that same listener. Submit and cancel each get their own
 * click listener.
 */
package app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.brirotix.app.R

class ReportFragment(
	parent: BaseFragment?,
	val sceneId: Int
) : DraggableSheet(parent) {

	@JvmField var savedTranslationY: Float = 0f

	/**
	 * This is kept in a field so that the listener removed in onTransitionPrepared is the same
	 * instance that enableNavigation added.
	 */
	private val layoutListener = KeyboardVisibilityListener(this)

	override fun onTransitionPrepared() {
		val view = this.requireView()
		val inputMethodManager =
			view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

		inputMethodManager.hideSoftInputFromWindow(
			view.rootView.windowToken, 0
		)
		view.rootView.viewTreeObserver
			.removeOnGlobalLayoutListener(layoutListener)
	}

	override fun enableNavigation() {
		super.enableNavigation()

		// listen for layout changes of the root view
		savedTranslationY = requireView().translationY
		requireView().rootView.viewTreeObserver
			.addOnGlobalLayoutListener(layoutListener)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(
			R.layout.fragment_report,
			container,
			false
		)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// set link
		view.findViewById<TextView>(R.id.textView8)
			.movementMethod = LinkMovementMethod.getInstance()

		view.findViewById<View>(R.id.submitButton)
			.setOnClickListener(ReportClickListener(this, view))

		view.findViewById<View>(R.id.cancelButton)
			.setOnClickListener(ReportCancelClick(this))

	}
}
