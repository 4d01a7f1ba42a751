/*
 * Reacts to deep link URLs posted to AppState.deepLink by clearing that value and dispatching on
 * the first path segment. "scene" and "user" with a positive integer id show a loading dialog on
 * the current navigation fragment, if there is one, then load the scene through a repository
 * callback or the user through a main-thread coroutine. "profile" and "notifications" switch
 * navigation sections, and "account/deactivate" runs on the IO dispatcher. "scenes" and "list"
 * fall through to a main-thread coroutine given all segments, and any other first segment is
 * ignored.
 */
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
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.coroutines.EmptyCoroutineContext;

public final class DeepLinkObserver implements Observer<String> {
    public final MainActivity activity;

    @Override
    public final void onChanged(String url) {
        // The null written just below comes back through this method, so skipping null keeps the
        // reset from being handled as a new link.
        if (url != null) {
            Log.d(null, "Got url: " + url);
            // Cleared before parsing so the same link is not handled again if LiveData replays its
            // last value to an observer.
            AppState.deepLink.setValue(null);
            // Strip scheme and host so only the path segments remain
            Pattern pattern = Pattern.compile("https?://www\\.app\\.example/?");
            String path = pattern.matcher(url).replaceAll("");
            // Splitting keeps empty strings, so an empty path yields one empty segment, which
            // reaches the default case.
            List<String> components = StringsKt.split(path, new String[]{"/"}, false, 0);
            if (!components.isEmpty()) {
                switch (components.get(0)) {
                    case "scene": {
                        if (components.size() < 2) {
                            return;
                        }
                        // Non-numeric ids become null, and ids of zero or below are rejected, so
                        // "scene/abc" and "scene/0" do nothing.
                        Integer id = StringsKt.toIntOrNull(components.get(1));
                        if (id != null && id > 0) {
                            // The fragment may be null; it is still passed to the callback as
                            // null.
                            NavigationFragment fragment = BrirotixNavigation.Companion.getFragment();
                            if (fragment != null) {
                                fragment.openDialogSimple(R.string.loading_ambience);
                            }
                            AmbienceRepository.Companion.loadScene(id, new DeepLinkSceneCallback(activity, fragment, id));
                        }
                        return;
                    }
                    case "scenes":
                        break;
                    case "user": {
                        if (components.size() < 2) {
                            return;
                        }
                        Integer id = StringsKt.toIntOrNull(components.get(1));
                        if (id != null && id > 0) {
                            NavigationFragment fragment = BrirotixNavigation.Companion.getFragment();
                            if (fragment != null) {
                                fragment.openDialogSimple(R.string.loading_user);
                            }
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> DelayedDeepLinkContinuationKt.delayedDeepLinkContinuation(id, activity, fragment, continuation));
                        }
                        return;
                    }
                    case "list":
                        break;
                    case "profile":
                        BrirotixNavigation.Companion.selectSection("Profile", false);
                        return;
                    case "notifications":
                        BrirotixNavigation.Companion.selectSection("Notifications", false);
                        return;
                    case "account": {
                        // Needs at least three segments with "deactivate" second:
                        // "account/deactivate" alone has two and returns, while
                        // "account/deactivate/x" proceeds with the full segment list.
                        if (components.size() <= 2 || !"deactivate".equals(components.get(1))) {
                            return;
                        }
                        NavigationFragment fragment = BrirotixNavigation.Companion.getFragment();
                        if (fragment != null) {
                            fragment.openDialogSimple(R.string.deactivating);
                        }
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> DeactivateDeepLinkContinuationKt.deactivateDeepLinkContinuation(components, fragment, continuation));
                        return;
                    }
                    default:
                        return;
                }
                // Reached only by "scenes" and "list", which break out of the switch; every other
                // case returns first.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> NavigateHomeContinuationKt.navigateHomeContinuation(components, continuation));
            }
        }
    }

    public DeepLinkObserver(MainActivity activity) {
        this.activity = activity;
    }
}
