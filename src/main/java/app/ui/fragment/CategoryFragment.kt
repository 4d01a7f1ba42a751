/*
 * Shows the subcategories of one parent category as a sheet with an apply button. On view creation
 * the list is given parentCategoryId, the button is tied to the repository's category count, and
 * master-track state changes are passed to the list. The rest of the sheet's behaviour comes from
 * ScrollTrackingSheet.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.audio.MasterTrack
import app.data.MtCategoryRepository
import com.brirotix.app.R
import com.brirotix.app.ui.list.MtSubcategoriesList

class CategoryFragment(val parentCategoryId: Int, fragment: BaseFragment) : ScrollTrackingSheet(fragment) {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mt_subcategories, container, false)
    }

    var applied = false

    override fun onResume() {
        super.onResume()
        // Any master-track preview is stopped on every resume.
        MasterTrack.stopPlayer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val layout = view as ViewGroup
        // The apply button and the list are found by child position (3 and 1). Reordering the
        // layout's children breaks both lookups.
        val applyButton = layout.getChildAt(3)
        // An observer given the apply button follows the category count; being bound to
        // viewLifecycleOwner, it is dropped when the view is destroyed.
        MtCategoryRepository.getCategoryCountLiveData().observe(viewLifecycleOwner, VisibilityObserver2(applyButton))
        applyButton.setOnClickListener(ManualDismissClickListener(this))
        val subcategoriesList = layout.getChildAt(1) as MtSubcategoriesList
        subcategoriesList.setParentCategory(parentCategoryId)
        // The parent's setup runs after the list knows its parent category but before the
        // track-state observer is attached.
        super.onViewCreated(view, savedInstanceState)
        MasterTrack.trackState.observe(viewLifecycleOwner, SubcategoryPlayPauseUpdater(subcategoriesList))
    }
}
