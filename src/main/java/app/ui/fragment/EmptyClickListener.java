/*
 * Shared click listener whose clicks do nothing; the single INSTANCE serves every view that uses
 * it.
 */
package app.ui.fragment;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View view) {
        // Clicks have no effect.
    }
}
