package app.core;

import android.util.Log;

import androidx.lifecycle.Observer;

import app.data.AmbienceRepository;
import app.ui.fragment.NavigationFragment;

import com.brirotix.app.MainActivity;
import com.brirotix.app.R;
import com.brirotix.app.ui.component.BrirotixNavigation;

import java.util.List;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class DeepLinkObserver implements Observer<String> {
    public final MainActivity activity;

    @Override
    public final void onChanged(String url) {
        if (url != null) {
            Log.d(null, "Got url: " + url);
            AppEvents.incomingUrl.k(null);
            // Strip scheme and host so only the path segments remain
            Pattern pattern = Pattern.compile("https?://www\\.app\\.example/?");
            String path = pattern.matcher(url).replaceAll("");
            List<String> components = StringsKt.split(path, new String[]{"/"}, false, 0);
            if (!components.isEmpty()) {
                switch (components.get(0)) {
                    case "scene": {
                        if (components.size() < 2) {
                            return;
                        }
                        int id = Integer.parseInt(components.get(1));
                        if (id > 0) {
                            NavigationFragment loading = BrirotixNavigation.loading;
                            if (loading != null) {
                                loading.showLoading(R.string.loading_ambience);
                            }
                            AmbienceRepository.Companion.loadProviderUrls(id, new SceneLoadedCallback(activity, loading, id));
                        }
                        return;
                    }
                    case "scenes":
                        break;
                    case "user": {
                        if (components.size() < 2) {
                            return;
                        }
                        int id = Integer.parseInt(components.get(1));
                        if (id > 0) {
                            NavigationFragment loading = BrirotixNavigation.loading;
                            if (loading != null) {
                                loading.showLoading(R.string.loading_user);
                            }
                            c.e.a.d.a.Z(c.e.a.d.a.a(f.a.a.m.b), null, 0, new LoadUserTask(id, activity, loading, null), 3, null);
                        }
                        return;
                    }
                    case "list":
                        break;
                    case "profile":
                        BrirotixNavigation.Companion.openPage("Profile", false);
                        return;
                    case "notifications":
                        BrirotixNavigation.Companion.openPage("Notifications", false);
                        return;
                    case "account": {
                        if (components.size() <= 2 || !"deactivate".equals(components.get(1))) {
                            return;
                        }
                        NavigationFragment loading = BrirotixNavigation.loading;
                        if (loading != null) {
                            loading.showLoading(R.string.deactivating);
                        }
                        c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new DeactivateAccountTask(components, loading, null), 3, null);
                        return;
                    }
                    default:
                        return;
                }
                c.e.a.d.a.Z(c.e.a.d.a.a(f.a.a.m.b), null, 0, new NavigateHomeTask(components, null), 3, null);
            }
        }
    }

    public DeepLinkObserver(MainActivity activity) {
        this.activity = activity;
    }
}
