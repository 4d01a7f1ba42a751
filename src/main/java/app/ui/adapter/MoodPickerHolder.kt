/*
 * A header holder whose selection becomes the adapter's query, which resets and reloads the list.
 */
package app.ui.adapter

import android.view.ViewGroup
import app.ui.holder.SortHeaderHolder

class MoodPickerHolder(val adapter: MoodListAdapter, group: ViewGroup, selection: String) : SortHeaderHolder(group, selection) {
    override fun onSelectionChanged(selection: String) {
        adapter.query = selection
    }
}
