package app.ui.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import app.data.AmbienceState;
import app.data.AmbienceTrack;
import app.data.ImageLoadedCallback;
import app.data.ImageLoader;
import app.data.ImageManager;
import app.data.SceneData;
import com.brirotix.app.R;
import com.brirotix.app.ui.component.BrirotixNavigation;
import com.brirotix.app.ui.fragment.CreateFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreateSaveClickListener implements View.OnClickListener {
    public final CreateFragment fragment;

    public CreateSaveClickListener(CreateFragment createFragment) {
        this.fragment = createFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Saving needs an image URL, at least one track, and a title and description that
        // j.o.g_2.h does not flag.
        try {
            CreateFragment fragment = this.fragment;
            AmbienceState ambience = fragment.ambience;
            // With no ambience the click does nothing, and no message is shown.
            if (ambience != null) {
                String imageUrl = ambience.image.imageUrl;
                if (imageUrl != null && !j.o.g_2.h(ambience.title) && !j.o.g_2.h(ambience.description)) {
                    AmbienceTrack[] tracks = ambience.tracks;
                    if (tracks != null && tracks.length != 0) {
                        // Fade in the saving overlay and block navigation while saving
                        View overlay = fragment.v0().findViewById(R.id.savingOverlay);
                        // Alpha is reset to 0 before showing the overlay, so it always fades in
                        // over 100 ms.
                        overlay.setAlpha(0.0F);
                        overlay.setVisibility(View.VISIBLE);
                        ViewPropertyAnimator animator = overlay.animate();
                        animator.setDuration(100L);
                        animator.alpha(1.0F);
                        String message = fragment.u0().getString(R.string.saving_please_wait);
                        // These flags make navigation show the overlay with the saving message and
                        // block while saving runs.
                        BrirotixNavigation.overlayVisible = true;
                        BrirotixNavigation.blocking = true;
                        BrirotixNavigation.message = message;
                        ImageManager image = ambience.image;
                        String source = image.imageUrl;
                        // Uses imageUrl first, then localPath, and skips image work when both are
                        // null.
                        if (source != null || (source = image.localPath) != null) {
                            // An already loaded bitmap is saved now. Otherwise it is loaded first,
                            // and ImageLoadedCallback takes over.
                            if (image.bitmap != null) {
                                image.save();
                            } else {
                                c.e.a.d.a.a(f.a.d0.a);
                                ImageLoader.Companion.load(source, new ImageLoadedCallback(image));
                            }
                        }
                        // Editing an existing ambience sends only its tracks. A null job below
                        // means a new ambience is created instead.
                        SceneData editing = fragment.editing;
                        f.a.t0 job;
                        if (editing == null) {
                            job = null;
                        } else {
                            // An existing ambience only gets its tracks updated
                            fragment.editedId = editing.id;
                            JSONObject object = new JSONObject();
                            AmbienceTrack[] currentTracks = ambience.tracks;
                            ArrayList<Object> list;
                            if (currentTracks == null) {
                                list = null;
                            } else {
                                // Tracks are serialized in array order.
                                list = new ArrayList<>(currentTracks.length);
                                for (AmbienceTrack track : currentTracks) {
                                    list.add(track.toJson());
                                }
                            }
                            object.put("tracks", new JSONArray(list));
                            job = c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new UpdateTracksCoroutine(fragment, object, null), 3, null);
                        }
                        if (job == null) {
                            // A new ambience sends title, description and tracks together.
                            JSONObject object = new JSONObject();
                            object.put("title", ambience.title);
                            object.put("description", ambience.description);
                            AmbienceTrack[] currentTracks = ambience.tracks;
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
                            c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new CreateAmbienceCoroutine(object, fragment, null), 3, null);
                        }
                        // Returning here skips the missing-data message below.
                        return;
                    }
                }
                // Each missing field is logged separately, but the user sees one combined message.
                if (ambience.image.imageUrl == null) {
                    Log.d(null, "No image");
                }
                if (j.o.g_2.h(ambience.title)) {
                    Log.d(null, "No title");
                }
                if (j.o.g_2.h(ambience.description)) {
                    Log.d(null, "No description");
                }
                AmbienceTrack[] tracks = ambience.tracks;
                if (tracks == null || tracks.length == 0) {
                    Log.d(null, "No tracks");
                }
                fragment.showMessage(R.string.ambiance_missing_data, R.string.ok, MissingDataCallback.instance);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable passes through unwrapped; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
