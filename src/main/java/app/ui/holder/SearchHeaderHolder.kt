/*
 * Sets up the search page header: a SearchView and six mood chips. All setup runs in a coroutine
 * launched on the main dispatcher from init, so it happens after the constructor returns: chips
 * first, then, after a 200 ms delay, the search view. The search view is tied to the hosting
 * activity's searchable configuration, copies a clicked suggestion into the query, and uses a
 * custom close listener. The public closeButtonClicked flag decides, on the next query change,
 * whether the suggestions adapter is detached and stashed or restored.
 */
package app.ui.holder

import android.app.SearchManager
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.SearchView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ui.adapter.AmbienceSearchAdapter
import com.google.android.material.chip.Chip
import com.brirotix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Search page - scrollable header with the search bar and the mood chips
 */
class SearchHeaderHolder(
    root: ViewGroup,
    adapter: AmbienceSearchAdapter
): BaseViewHolder(root, R.layout.header_search)
{
    val popularTitle = itemView.findViewById<TextView>(R.id.popularTitle)
    @JvmField val searchView = itemView.findViewById<SearchView>(R.id.searchBar)
    /**
     * The all-moods chip is first; init matches chips by id, not by position.
     */
    @JvmField val chips = arrayOf(
        itemView.findViewById<Chip>(R.id.allMoodsButton),
        itemView.findViewById<Chip>(R.id.chillButton),
        itemView.findViewById<Chip>(R.id.focusButton),
        itemView.findViewById<Chip>(R.id.sleepButton),
        itemView.findViewById<Chip>(R.id.meditateButton),
        itemView.findViewById<Chip>(R.id.adventureButton)
    )

    /**
     * When true, the next query change detaches the suggestions; that change resets it to false.
     */
    @JvmField var closeButtonClicked = false
    /**
     * Holds the suggestions adapter only while it is detached; null otherwise.
     */
    var savedSuggestionsAdapter: CursorAdapter? = null

    init
    {
        CoroutineScope(Dispatchers.Main).launch {
            // Mood chips
            for (chip in chips) {
                // Only the all-moods chip starts checked and raised to elevation 10; the rest
                // start unchecked at 0.
                chip.isChecked = chip.id == R.id.allMoodsButton
                chip.elevation = if (chip.id == R.id.allMoodsButton) 10f else 0f
                chip.setOnClickListener(
                    MoodChipClickListener(this@SearchHeaderHolder, adapter, chip)
                )
            }

            // Wait a bit before setting up the search view
            delay(200)
            
            // Local copy so the listeners below capture this view.
            val searchView = searchView
            searchView.setSubmitButtonEnabled(false)
            searchView.isQueryRefinementEnabled = true
            searchView.isIconifiedByDefault = false
            
            val searchManager = searchView.context
                .getSystemService(Context.SEARCH_SERVICE) as SearchManager
            // FragmentManager.findFragment throws IllegalStateException if the view is not inside
            // a Fragment's view at this point.
            val activity = FragmentManager.findFragment<Fragment>(searchView).activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
            searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
                override fun onSuggestionSelect(position: Int): Boolean { return false }
                // Returning false lets SearchView go on with its own handling of the suggestion
                // click.
                override fun onSuggestionClick(position: Int): Boolean {
                    val cursor = searchView.suggestionsAdapter.cursor
                    cursor.moveToPosition(position)
                    // Reads column index 2 of the suggestions cursor, so it depends on the column
                    // order of the suggestions source.
                    val suggestion = cursor.getString(2)
                    // false puts the text in the box without submitting it.
                    searchView.setQuery(suggestion, false)
                    return false
                }
            })

            val closeButton = searchView
                .findViewById<View>(searchView.context.resources
                    .getIdentifier("android:id/search_close_btn", null, null))

            // Replaces SearchView's own click listener on the close button, so clearing happens
            // only as far as this listener does it.
            closeButton.setOnClickListener(SearchClearClickListener(this@SearchHeaderHolder, adapter))

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    Log.d(null, "onQueryTextSubmit")
                    // Hides the keyboard; returning false then lets SearchView run its default
                    // submit action.
                    searchView.clearFocus()
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    Log.d(null, "closeButtonClicked: $closeButtonClicked")
                    // Sequence: flag true on a change, so the adapter is stashed and set to null,
                    // and the flag cleared; on the next change the stashed adapter is put back.
                    if (closeButtonClicked) {
                        savedSuggestionsAdapter = searchView.suggestionsAdapter
                        searchView.suggestionsAdapter = null
                        closeButtonClicked = false
                    }
                    else {
                        if (savedSuggestionsAdapter != null) {
                            searchView.suggestionsAdapter = savedSuggestionsAdapter
                            savedSuggestionsAdapter = null
                        }
                    }
                    return false
                }
            })
        }
    }
}
