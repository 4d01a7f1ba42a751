/*
 * Click listener that accepts clicks and does nothing, exposed as one shared static instance.
 */
package app.ui.holder;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Clicks are ignored
    }
}
