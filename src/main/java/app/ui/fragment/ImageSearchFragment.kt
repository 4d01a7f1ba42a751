/*
 * Hosts an image search screen where at most one result is selected. selectImage toggles the
 * selection and pushes it into selectedImage, which an observer tied to the view lifecycle reacts
 * to. Creating the view makes sure a shared ImageSearch exists, and enableNavigation attaches the
 * close and search listeners.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import app.data.ImageSearch
import app.data.ImageSearch.ImageResult
import com.brirotix.app.R
import com.brirotix.app.ui.list.ImageSearchList

class ImageSearchFragment(parent: BaseFragment? = null) : BaseFragment(parent) {

	@JvmField var pinnedView: View? = null

	val selectedImage = MutableLiveData<ImageResult?>()
		.apply { value = null }

	fun selectImage(image: ImageResult): ImageResult? {

		// Picking the result that is already selected clears the selection to null; picking any
		// other result replaces it.
		val imageToSelect =
			if (image == selectedImage.value)
				null
			else
				image

		imageToSelect?.visible = true
		selectedImage.value?.visible = false
		selectedImage.value = imageToSelect

		// this is necessary to show visibility changes
		requireView().findViewById<ImageSearchList>(R.id.list).refreshItems()

		return imageToSelect
	}

	override fun enableNavigation() {

		navigationDisabled = false

		requireView().apply {
			findViewById<View>(R.id.closeButton)?.setOnClickListener(
				ClearAndNavigateClickListener(this@ImageSearchFragment)
			)
			findViewById<TextView>(R.id.searchText)?.setOnEditorActionListener(
				SearchEditorActionListener(this@ImageSearchFragment)
			)
		}

	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {

		ImageSearch.apply {
			val search = instance ?: ImageSearch().also { instance = it }
			// Each new view gets an empty page cache, even when the ImageSearch instance is
			// reused.
			search.pageCache = HashMap()
		}

		return inflater.inflate(R.layout.fragment_image_search, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

		// The pinned view is the root layout's third child, so this depends on the order of
		// children in the layout.
		pinnedView = (view as ViewGroup).getChildAt(2)
		pinnedView?.setOnClickListener(ParentNavigateClickListener(this))

		selectedImage.observe(
			viewLifecycleOwner,
			ItemVisibilityObserver(this)
		)

		super.onViewCreated(view, savedInstanceState)

	}

	override fun isTransitionEnabled(): Boolean {
		return false
	}
}
