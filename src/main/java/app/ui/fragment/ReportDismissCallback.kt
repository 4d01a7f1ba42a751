/*
 * Navigates the report popup back when invoked and ignores the Boolean argument.
 */
package app.ui.fragment

class ReportDismissCallback(
	private val popup: ReportFragment
) : Function1<Boolean, Unit> {

	override fun invoke(p1: Boolean) {
		popup.navigateBack()
	}

}
