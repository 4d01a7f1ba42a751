package app.ui.imageload;

import android.util.Log;
import android.view.View;

import com.brirotix.app.ui.component.BackButton;
import com.brirotix.app.ui.component.BrirotixNavigation;

public final class BackButtonClickListener implements View.OnClickListener {
    public static final BackButtonClickListener INSTANCE = new BackButtonClickListener();

    /**
     * Stateless shared instance. Any click goes back through the BrirotixNavigation companion,
     * whatever view was clicked.
     */
    @Override
    public final void onClick(View view) {
        BackButton.Companion companion = BackButton.Companion;
        Log.d(null, "Back button clicked");
        BrirotixNavigation.Companion.handleBack();
    }
}
