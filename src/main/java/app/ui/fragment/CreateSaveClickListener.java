/*
 * Checks the ambience being edited in CreateFragment and saves it in the background if it is
 * complete; otherwise it logs each missing piece and shows one dialog. A valid click fades in a
 * saving overlay, locks Back with the navigation override, and hands the picture to
 * VignetteRenderer. It then launches one of two IO coroutines: a tracks-only update for an
 * ambience that already exists, or a full save with title, description and tracks for a new one.
 */
package app.ui.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import app.data.AmbienceState;
import app.data.AmbienceTrack;
import app.data.ImageManager;
import app.data.Scene;
import app.data.SceneData;
import app.data.VignetteRenderer;
import com.brirotix.app.R;
import com.brirotix.app.ui.component.BrirotixNavigation;
import com.brirotix.app.ui.fragment.CreateFragment;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps only the fragment it was built for, and reads the edited and original ambience through it
 * on each click, so the listener holds no state of its own.
 */
public final class CreateSaveClickListener implements View.OnClickListener {
    public final CreateFragment fragment;

    public CreateSaveClickListener(CreateFragment createFragment) {
        this.fragment = createFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Saving needs an image URL, at least one track, and a title and description that are
        // not blank.
        try {
            CreateFragment fragment = this.fragment;
            // A null edited ambience makes the click do nothing at all: no overlay, no log and no
            // dialog.
            Scene ambience = fragment.getEditedAmbience();
            if (ambience != null) {
                String imageUrl = ambience.getGraphics().resolveUrl();
                // These checks and the track check below all run before anything visible changes;
                // if any one fails, control drops to the logging and dialog path after this block.
                if (imageUrl != null && !StringsKt.isBlank(imageUrl) && !StringsKt.isBlank(ambience.getTitle()) && !StringsKt.isBlank(ambience.getDescription())) {
                    AmbienceTrack[] tracks = ambience.getTracks();
                    if (tracks != null && tracks.length != 0) {
                        // Fade in the saving overlay and block navigation while saving
                        View overlay = fragment.requireView().findViewById(R.id.savingOverlay);
                        // Alpha is set to 0 before the overlay is shown, so the 100 ms fade always
                        // starts from transparent, even if the overlay was left visible earlier.
                        overlay.setAlpha(0.0F);
                        overlay.setVisibility(View.VISIBLE);
                        ViewPropertyAnimator animator = overlay.animate();
                        animator.setDuration(100L);
                        animator.alpha(1.0F);
                        String message = fragment.requireContext().getString(R.string.saving_please_wait);
                        // The override makes Back show the saving message instead of navigating while
                        // saving runs.
                        BrirotixNavigation.Companion.setOverride(true, message);
                        AmbienceState image = ambience.getGraphics();
                        String source = image.resolveUrl();
                        // Skips image work when there is no picture URL.
                        if (source != null) {
                            // The picture is loaded, and VignetteRenderer renders the vignette with
                            // the current title and uploads it.
                            ImageManager.Companion.getImage(source, new VignetteRenderer(image));
                        }
                        // A non-null original means an existing scene is being edited; its id is
                        // copied to the fragment before the save coroutine is launched.
                        SceneData editing = fragment.getOriginalAmbience();
                        Job job;
                        if (editing == null) {
                            job = null;
                        } else {
                            // An existing ambience only gets its tracks updated
                            fragment.setSceneId(editing.getSceneId());
                            // An update sends only the track list; each track is turned into JSON
                            // with toJson in array order, so three tracks give a tracks array of
                            // three objects.
                            JSONObject object = new JSONObject();
                            AmbienceTrack[] currentTracks = ambience.getTracks();
                            ArrayList<Object> list;
                            if (currentTracks == null) {
                                list = null;
                            } else {
                                list = new ArrayList<>(currentTracks.length);
                                for (AmbienceTrack track : currentTracks) {
                                    list.add(track.toJson());
                                }
                            }
                            object.put("tracks", new JSONArray(list));
                            // The coroutine runs on the IO dispatcher in a new scope of its own,
                            // so it is not cancelled with the fragment; it receives the fragment
                            // and the JSON body.
                            job = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> new SaveAmbienceCoroutine(fragment, object).run(continuation));
                        }
                        // launch returns a Job, so this block runs only when there was no original
                        // ambience, which means a new one is being created.
                        if (job == null) {
                            // A new ambience sends title, description and tracks together in one
                            // body.
                            JSONObject object = new JSONObject();
                            object.put("title", ambience.getTitle());
                            object.put("description", ambience.getDescription());
                            AmbienceTrack[] currentTracks = ambience.getTracks();
                            ArrayList<Object> list;
                            if (currentTracks == null) {
                                list = null;
                            } else {
                                list = new ArrayList<>(currentTracks.length);
                                for (AmbienceTrack track : currentTracks) {
                                    list.add(track.toJson());
                                }
                            }
                            object.put("tracks", new JSONArray(list));
                            Log.d(null, "Saving: " + object);
                            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> SaveAmbienceContinuationKt.saveAmbienceContinuation(object, fragment, continuation));
                        }
                        // Returning here skips the error reporting below, while the launched
                        // coroutine keeps running after onClick ends.
                        return;
                    }
                }
                // Reached only when a check failed; each missing piece is logged separately, so
                // several can be reported for one click before the single dialog appears.
                if (ambience.getGraphics().resolveUrl() == null) {
                    Log.d(null, "No image");
                }
                if (StringsKt.isBlank(ambience.getTitle())) {
                    Log.d(null, "No title");
                }
                if (StringsKt.isBlank(ambience.getDescription())) {
                    Log.d(null, "No description");
                }
                AmbienceTrack[] tracks = ambience.getTracks();
                if (tracks == null || tracks.length == 0) {
                    Log.d(null, "No tracks");
                }
                // One dialog is shown however many pieces were missing.
                fragment.openDialogWithDefaultPadding(R.string.ambiance_missing_data, R.string.ok, CreateFragment.NoOpCallback.INSTANCE);
            }
        } catch (Throwable thrown) {
            // The catch only passes the throwable on unchanged, so no error is swallowed here.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so at run time the original throwable is thrown as it is and the
        // declared return is never reached.
        throw (T) thrown;
    }
}
