package app.core;

import androidx.lifecycle.Observer;

import com.brirotix.app.MainActivity;
import com.brirotix.app.ui.component.BrirotixNavigation;

public final class NavStyleObserver implements Observer<String> {
    public final MainActivity activity;

    @Override
    public final void onChanged(String style) {
        BrirotixNavigation navigation = activity.navigation;
        navigation.setStyle(style);
    }

    public NavStyleObserver(MainActivity activity) {
        this.activity = activity;
    }
}
