package app.ui.imageload;

import android.view.MenuItem;

import com.brirotix.app.ui.component.BrirotixNavigation;
import com.google.android.material.navigation.NavigationBarView;

/**
 * Only holds the navigation reference. Tapping the tab that is already selected does nothing.
 */
public final class NavigationItemReselectListener implements NavigationBarView.OnItemReselectedListener {
    public final BrirotixNavigation navigation;

    public NavigationItemReselectListener(BrirotixNavigation navigation) {
        this.navigation = navigation;
    }

    @Override
    public void onNavigationItemReselected(MenuItem item) {
    }
}
