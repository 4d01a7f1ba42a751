/*
 * Shows the credits screen for one scene: it inflates the credits layout, schedules a white status
 * bar, brings the view to the front, and once the view exists passes the scene to the credits
 * list.
 */
package app.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.Utils
import app.data.SceneData
import com.brirotix.app.R
import com.brirotix.app.ui.list.CreditsList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CreditsFragment (
	private val ambience: SceneData,
	parent: BaseFragment?,
) : BaseFragment(parent) {

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val view = inflater.inflate(
			R.layout.fragment_credit,
			container,
			false
		)

		view?.apply {
			// The launch on Dispatchers.Main queues the status bar change, so it runs after
			// onCreateView has returned, not inline.
			CoroutineScope(Dispatchers.Main).launch {
				Utils.setStatusBarColor(
					Color.WHITE,
					true,
					view,
					100
				)
			}
		}

		view.bringToFront()

		return view
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		super.onViewCreated(view, savedInstanceState)
		view.findViewById<CreditsList>(R.id.list)?.setAmbience(ambience)
	}
}
