/*
 * Shared click-listener instance whose onClick only reads the MtParameterViewHolder companion and
 * takes no further action.
 */
package app.ui.holder;

import android.view.View;

public final class NoOpClickListener2 implements View.OnClickListener {
    public static final NoOpClickListener2 INSTANCE = new NoOpClickListener2();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MtParameterViewHolder.Companion companion = MtParameterViewHolder.Companion;
    }
}
