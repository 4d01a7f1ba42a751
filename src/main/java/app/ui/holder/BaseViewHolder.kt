package app.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder : RecyclerView.ViewHolder {

    constructor(view: View) : super(view)

    /**
     * Inflated with attachToRoot false so that RecyclerView, not the parent, adds the item view
     * when it lays the item out.
     */
    constructor(root: ViewGroup, layoutRes: Int) : super(LayoutInflater.from(root.context).inflate(layoutRes, root, false))

    open fun refresh() {
        // children can override this method to react to (external) updates
    }

}
