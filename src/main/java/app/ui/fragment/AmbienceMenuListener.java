/*
 * Handles the ambience screen's popup menu and acts on the fragment's current ambience. Depending
 * on the item, it opens the credits, asks to confirm deletion, opens a report page, restores track
 * volumes or shares the ambience. Credits and report pages open only while navigationDisabled is
 * false. An item that matches no case does nothing, and every call returns true, so the menu
 * treats each click as consumed.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.audio.AmbiencePlayer;
import app.data.AmbienceTrack;
import app.data.SceneData;

import com.brirotix.app.R;
import com.brirotix.app.ui.main.TrackList;

import androidx.core.content.ContextCompat;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class AmbienceMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final AmbienceFragment fragment;

    public AmbienceMenuListener(AmbienceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Intent chooser;
        AmbienceFragment ambienceFragment = this.fragment;
        Intrinsics.checkNotNullParameter(ambienceFragment, "this$0");
        switch (menuItem.getItemId()) {
            case R.id.item_credits:
                SceneData ambience = ambienceFragment.getAmbience();
                if (ambience != null) {
                    Intrinsics.checkNotNullParameter(ambience, "ambience");
                    if (ambienceFragment.navigationDisabled) {
                        break;
                    }
                    ambienceFragment.openFragment(new CreditsFragment(ambience, ambienceFragment), NavigationFragment.MODE_LEFT_RIGHT);
                    break;
                }
                break;
            case R.id.item_delete:
                // Nothing is deleted in this case; the dialog is only handed a DeleteConfirmAction
                // built for this fragment.
                ambienceFragment.openDialogWithButtons(R.string.confirm_delete, R.string.button_delete, R.string.cancel, new DeleteConfirmAction(ambienceFragment));
                break;
            case R.id.item_report:
                // This case never reads getAmbience; the report page receives only the id and the
                // fragment.
                int ambienceId = ambienceFragment.getAmbienceId();
                if (ambienceFragment.navigationDisabled) {
                    break;
                }
                ambienceFragment.openFragment(new ReportFragment(ambienceFragment, ambienceId), NavigationFragment.MODE_DRAWER);
                break;
            case R.id.item_restore:
                SceneData ambience2 = ambienceFragment.getAmbience();
                if (ambience2 != null) {
                    // Restore works in two passes. The first resets each track's volume in the
                    // data to its original volume. The second sends those restored values to the
                    // player for this scene.
                    AmbienceTrack[] tracks = ambience2.getTracks();
                    if (tracks != null) {
                        for (AmbienceTrack ambienceTrack : tracks) {
                            ambienceTrack.setVolume(ambienceTrack.getOriginalVolume());
                        }
                    }
                    AmbienceTrack[] tracks2 = ambience2.getTracks();
                    if (tracks2 != null) {
                        for (AmbienceTrack ambienceTrack2 : tracks2) {
                            AmbiencePlayer.Companion.setTrackVolume(ambience2.getSceneId(), ambienceTrack2.getTrackId(), ambienceTrack2.getVolume(), 0.2f);
                        }
                    }
                    // The restored settings are synced in a new coroutine on the IO dispatcher, so
                    // the menu click returns without waiting for the sync.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> AmbienceSettingsSyncCoroutineKt.syncAmbienceSettings(ambience2, ambienceFragment, continuation));
                }
                // This step sits outside the ambience null check, so the track list is told that
                // its tracks changed even when no ambience is loaded.
                TrackList trackList = ambienceFragment.getTrackList();
                if (trackList != null) {
                    trackList.notifyTracksChanged();
                    break;
                }
                break;
            case R.id.item_share:
                SceneData ambience3 = ambienceFragment.getAmbience();
                if (ambience3 != null) {
                    // Share builds a plain-text send intent, with the scene title as subject and a
                    // link built from the scene id as text. It is wrapped in a chooser so the user
                    // picks the target app.
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    String link = Intrinsics.stringPlus("https://www.app.example/scene/", ambience3.getSceneId());
                    intent.putExtra("android.intent.extra.SUBJECT", ambience3.getTitle());
                    intent.putExtra("android.intent.extra.TEXT", link);
                    chooser = Intent.createChooser(intent, "Share via");
                    // requireContext() throws IllegalStateException, so sharing from a detached
                    // fragment fails rather than doing nothing.
                    Context requireContext = ambienceFragment.requireContext();
                    ContextCompat.startActivity(requireContext, chooser, null);
                    break;
                }
                break;
        }
        return true;
    }
}
