package app.ui.imageload;

import android.view.MenuItem;

import com.brirotix.app.ui.component.BrirotixNavigation;
import com.google.android.material.navigation.NavigationBarView;

/**
 * Stateless shared instance: a tapped tab goes to the section of its title. A blocked section
 * returns false, so its tab is not selected.
 */
public final class NavigationItemSelectListener implements NavigationBarView.OnItemSelectedListener {
    public static final NavigationItemSelectListener INSTANCE = new NavigationItemSelectListener();

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return BrirotixNavigation.Companion.navigateTo(String.valueOf(item.getTitle()), false);
    }
}
