/*
 * Takes the bitmap produced for a CreateFragment, which may be null, and applies it as the
 * background. It then switches the public/private selector to another drawable and hides the
 * please-wait text.
 */
package app.ui.fragment

import android.graphics.Bitmap
import android.view.View
import com.brirotix.app.R
import com.brirotix.app.ui.fragment.CreateFragment

class ImageUploadCallback (private val fragment: CreateFragment): Function1<Bitmap?, Unit> {
	override fun invoke(bitmap: Bitmap?) {
		CreateFragment.applyBackgroundBitmap(fragment, bitmap)

		val squeeze = fragment.requireView()
			.findViewById<View>(R.id.publicPrivateSelector)
		squeeze.setBackgroundResource(R.drawable.bg_rectangle_white_round_transp2)

		fragment.requireView().findViewById<View>(R.id.pleaseWaitText)
			.visibility = View.GONE
	}
}
