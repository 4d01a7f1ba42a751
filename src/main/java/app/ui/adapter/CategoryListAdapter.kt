/*
 * Shows a header row followed by one row per category from the repository's live data, with
 * categories starting at position 1. The item count, view type and binding all read the live
 * data's current value directly, so a null or empty value shows only the header.
 */
package app.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.MtCategoryRepository
import app.ui.holder.BaseViewHolder
import app.ui.holder.MtCategoryViewHolder
import com.brirotix.app.R

class CategoryListAdapter() : PayloadAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        // The extra slot is the header, and a null value counts as zero categories.
        return (MtCategoryRepository.categoriesLiveData.value?.size ?: 0) + 1
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            12 -> {
                vh as MtCategoryViewHolder
                // The header holds position 0, so position 1 maps to category index 0.
                vh.bindCategory(MtCategoryRepository.categoriesLiveData.value?.get(position - 1))
            }
        }
    }

    // 1: header, 12: category
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 1
            else -> 12
        }
    }

    override fun getItemId(position: Int): Long {
        // A row's id equals its position, so it follows the slot rather than the category shown in
        // it.
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                CategoryHeaderHolder(parent, parent.context.getString(R.string.title_mt_categories))
            }
            else -> {
                MtCategoryViewHolder(parent)
            }
        }
    }

    class CategoryHeaderHolder(root: ViewGroup, title: String) :
        BaseViewHolder(root, R.layout.header_full_size_popup) {
        init {
            itemView.findViewById<TextView>(R.id.popupTitle).text = title
        }
    }
}
