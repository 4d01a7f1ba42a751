/*
 * Shared, stateless click listener: every click asks BrirotixNavigation to select the section that
 * the create menu string resource identifies.
 */
package app.ui.holder;

import android.view.View;

import com.brirotix.app.R;
import com.brirotix.app.ui.component.BrirotixNavigation;

public final class CreateClickListener implements View.OnClickListener {
    public static final CreateClickListener INSTANCE = new CreateClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrirotixNavigation.Companion.selectSectionRes(R.string.menu_create, false);
    }
}
