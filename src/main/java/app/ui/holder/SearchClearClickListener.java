/*
 * Clears the search text of a SearchHeaderHolder and the adapter's query together, then takes
 * focus away from the search view.
 */
package app.ui.holder;

import android.view.View;

import app.ui.adapter.AmbienceSearchAdapter;

public final class SearchClearClickListener implements View.OnClickListener {
    public final SearchHeaderHolder owner;
    public final AmbienceSearchAdapter adapter;

    public SearchClearClickListener(SearchHeaderHolder searchHeaderHolder, AmbienceSearchAdapter ambienceSearchAdapter) {
        this.owner = searchHeaderHolder;
        this.adapter = ambienceSearchAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchHeaderHolder owner = this.owner;
        AmbienceSearchAdapter adapter = this.adapter;
        // The flag is raised before setQuery, so it is already true while the search view handles
        // the emptied text; passing false means the query is not submitted.
        owner.closeButtonClicked = true;
        owner.searchView.setQuery("", false);
        adapter.setQuery("");
        owner.searchView.clearFocus();
    }
}
