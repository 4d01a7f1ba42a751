package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.data.MtCategoryRepository
import app.ui.holder.MtCategoryViewHolder
import com.brirotix.app.R

class CategoriesFragment : ScrollTrackingSheet {

    var needsReload: Boolean = false

    constructor() : super(null)
    constructor(parent: BaseFragment?) : super(parent)

    var openedCategoryHolder: MtCategoryViewHolder? = null

    override fun registerCurrentFragment(fragment: Fragment) {
        super.registerCurrentFragment(fragment)

        // The cast throws if the fragment is not a CategoryFragment. One closed by its apply button
        // marks this sheet for reload and starts its exit transition.
        if ((fragment as CategoryFragment).applied) {
            needsReload = true
            parentFragment?.applyExitTransition(this)
        }

        // Rebinds with its current category. Nothing happens while openedCategoryHolder is null.
        openedCategoryHolder?.bindCategory(openedCategoryHolder!!.category)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each view creation disables every category and zeroes both counts, so the sheet opens
        // with nothing selected.
        val repository: MtCategoryRepository = MtCategoryRepository.getInstance()!!
        repository.categories.forEach {
            it.enabled = false
        }
        repository.loadCount = 0
        MtCategoryRepository.getCategoryCountLiveData().value = 0

        return inflater.inflate(R.layout.fragment_mt_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The reset button must stay the layout's fourth child (index 3). Its visibility follows
        // the category count.
        val applyButton: View = (view as ViewGroup).getChildAt(3)
        MtCategoryRepository.getCategoryCountLiveData().observe(
            viewLifecycleOwner, VisibilityObserver(applyButton))

        applyButton.setOnClickListener(SetActiveClick(this))

        super.onViewCreated(view, savedInstanceState)
    }

}
