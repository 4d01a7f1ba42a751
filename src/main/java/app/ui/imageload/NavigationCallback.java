package app.ui.imageload;

import com.brirotix.app.ui.component.BrirotixNavigation;

/**
 * Only holds the navigation reference. No methods are defined here.
 */
public final class NavigationCallback implements c.e.a.d.h.g_2.b {
    public final BrirotixNavigation navigation;

    public NavigationCallback(BrirotixNavigation navigation) {
        this.navigation = navigation;
    }
}
