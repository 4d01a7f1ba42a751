/*
 * No-op click listener; the one shared INSTANCE can be used wherever a listener is required.
 */
package app.ui.fragment;

import android.view.View;

public final class EmptyClickListener2 implements View.OnClickListener {
    public static final EmptyClickListener2 INSTANCE = new EmptyClickListener2();

    @Override
    public final void onClick(View v) {
        // No action on click.
    }
}
