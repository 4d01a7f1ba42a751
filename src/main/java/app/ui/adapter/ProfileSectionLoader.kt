/*
 * After a 50 ms delay, puts the user's ambiences (type 1) or favorites into the adapter, sets its
 * mode and reports rows from position 1 as inserted.
 */
package app.ui.adapter

import kotlinx.coroutines.delay

/**
 * Loads profile section data for the profile adapter.
 */
suspend fun loadSection(adapter: ProfileAdapter, sectionType: Int) {
    delay(50)
    
    val data = if (sectionType == 1) {
        adapter.user?.ambiences
    } else {
        adapter.user?.favorites
    }
    
    adapter.tracks = data?.value
    adapter.mode = sectionType
    adapter.notifyItemRangeInserted(1, adapter.itemCount - 1)
}
