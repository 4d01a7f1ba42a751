/*
 * Registers a recent-search suggestions provider under a fixed authority, set up with
 * DATABASE_MODE_QUERIES so only the query text is recorded.
 */
package com.brirotix.app.data

import android.content.SearchRecentSuggestionsProvider

class SearchSuggestionProvider: SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions(AUTHORITY, MODE)
    }

    companion object {
        const val AUTHORITY = "com.brirotix.app.data.SearchSuggestionProvider"
        const val MODE: Int = DATABASE_MODE_QUERIES
    }
}
