/*
 * Builds the ambience screen's popup menu from scene_menu and sets each item's state from the
 * current scene and user before showing it. Restore is enabled only if some track volume differs
 * from its original, Report only when logged in, and Share only for a published scene. Either
 * Report or Delete is visible, depending on whether the user is the scene's author. Item clicks go
 * to AmbienceMenuListener.
 */
package app.ui.fragment;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Objects;

import com.brirotix.app.R;

import app.core.AppState;
import app.data.AmbienceTrack;
import app.data.SceneData;
import app.data.User;
import app.data.UserRepository;

public final class SceneMenuClick implements View.OnClickListener {
    public final AmbienceFragment owner;

    @Override
    public final void onClick(View v) {
        PopupMenu menu = new PopupMenu(owner.getContext(), owner.requireView().findViewById(R.id.menuAnchor));
        menu.inflate(R.menu.scene_menu);
        MenuItem restoreItem = menu.getMenu().findItem(R.id.item_restore);
        SceneData scene = owner.getAmbience();
        boolean hasChanges = true;
        if (scene != null) {
            AmbienceTrack[] tracks = scene.getTracks();
            AmbienceTrack changedTrack;
            // Breaking out of the labelled block keeps the first track whose volume differs;
            // falling through to the end sets changedTrack to null.
            search: {
                if (tracks != null) {
                    int length = tracks.length;
                    for (int i = 0; i < length; i++) {
                        changedTrack = tracks[i];
                        if (changedTrack.getVolume() != changedTrack.getOriginalVolume()) {
                            break search;
                        }
                    }
                }
                changedTrack = null;
            }
            if (changedTrack == null) {
                hasChanges = false;
            }
        } else {
            // With no scene there is nothing to restore.
            hasChanges = false;
        }
        restoreItem.setEnabled(hasChanges);
        MenuItem reportItem = menu.getMenu().findItem(R.id.item_report);
        Boolean loggedIn = AppState.loggedIn.getValue();
        // A null login value counts as logged out.
        reportItem.setEnabled(loggedIn == null ? false : loggedIn.booleanValue());
        MenuItem shareItem = menu.getMenu().findItem(R.id.item_share);
        SceneData shareScene = owner.getAmbience();
        shareItem.setEnabled(shareScene != null ? shareScene.isPublished() : false);
        SceneData ownScene = owner.getAmbience();
        Integer creatorId = ownScene == null ? null : Integer.valueOf(ownScene.getAuthorId());
        User user = UserRepository.currentUser;
        // Compares the scene's authorId with the current user's id; for an owned scene Report is
        // hidden and Delete shown.
        boolean ownedByUser = Objects.equals(creatorId, user != null ? Integer.valueOf(user.getUserId()) : null);
        // When Report is visible, the enabled state set above still applies.
        menu.getMenu().findItem(R.id.item_report).setVisible(!ownedByUser);
        menu.getMenu().findItem(R.id.item_delete).setVisible(ownedByUser);
        menu.setGravity(Gravity.TOP | Gravity.END);
        menu.setOnMenuItemClickListener(new AmbienceMenuListener(owner));
        menu.show();
    }

    public SceneMenuClick(AmbienceFragment ambienceFragment) {
        owner = ambienceFragment;
    }
}
