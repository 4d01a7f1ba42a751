/*
 * Lists the subcategories of one parent category beneath a popup header row. They are read from
 * the category repository once, at construction, and sorted with OrderComparator. Position 0 is
 * the header and position n shows items[n - 1].
 */
package app.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.data.MtCategoryRepository
import app.data.OrderComparator
import app.data.SlugSettings
import app.ui.holder.BaseViewHolder
import app.ui.holder.MtSubcategoryViewHolder
import com.brirotix.app.R

/**
 * A popup list adapter for displaying subcategory info.
 *
 * @param parentId The main category ID
 */
class SubcategoryAdapter(parentId: Int) : PayloadAdapter() {
  
  
  val items: Array<SlugSettings>
  
  
  init {
    // The !! means the repository must already exist when the adapter is built.
    val repo = MtCategoryRepository.getInstance()!!
    val categories = repo.categories
    val filtered = mutableListOf<SlugSettings>()
    
    for (category in categories) {
      // Only the children of parentId are kept.
      if (category.parentId == parentId) {
        filtered.add(category)
      }
    }
    
    // Sorted once here; nothing in this class changes items afterwards.
    items = filtered.sortedWith(OrderComparator()).toTypedArray()
    
    setHasStableIds(true)
  }
  
  
  override fun getItemCount(): Int {
    return items.size + 1
  }
  
  
  override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
    if (getItemViewType(pos) == ITEM) {
      holder as MtSubcategoryViewHolder
      val sub = items[pos - 1]
      holder.subcategory = sub
      
      if (sub != null) {
        holder.titleView.text = sub.title
        // Disabled subcategories hide the checkbox through alpha, which keeps its space in the
        // layout.
        holder.checkBox.alpha = if (sub.enabled) 1.0f else 0.0f
        // Uses the first tag, so each subcategory needs at least one.
        holder.playPauseButton.setObject(sub.tags[0])
      }
    }
  }
  
  
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return if (viewType == HEADER) {
      SubcategoryHeaderViewHolder(parent, parent.context.getString(R.string.title_mt_subcategories))
    } else {
      MtSubcategoryViewHolder(parent)
    }
  }
  
  
  class SubcategoryHeaderViewHolder(root: ViewGroup, title: String) : BaseViewHolder(root, R.layout.header_full_size_popup) {
    
    init {
      itemView.findViewById<TextView>(R.id.popupTitle).text = title
    }
  }
  
  
  /**
   * Position works as a stable id because items is never rebuilt after construction.
   */
  override fun getItemId(pos: Int): Long {
    return pos.toLong()
  }
  
  
  override fun getItemViewType(position: Int): Int {
    return if (position == 0) HEADER else ITEM
  }
  
  
  companion object {
    
    const val HEADER = 1
    const val ITEM = 13
  }
}
