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

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the ambience popup menu: credits, delete, report, restore and share.
 */
public final class AmbienceMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final AmbienceFragment fragment;

    public AmbienceMenuListener(AmbienceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Intent chooser;
        AmbienceFragment ambienceFragment = this.fragment;
        Intrinsics.e(ambienceFragment, "this$0");
        // Unknown ids fall through. Every item returns true, so the click is always consumed.
        switch (menuItem.getItemId()) {
            case R.id.item_credits:
                SceneData ambience = ambienceFragment.ambience;
                if (ambience != null) {
                    Intrinsics.e(ambience, "ambience");
                    // While navigation is disabled, Credits and Report do nothing. Credits also
                    // needs a loaded ambience.
                    if (ambienceFragment.navigationDisabled) {
                        break;
                    }
                    NavigationFragment.openFragment$default(ambienceFragment, new CreditsFragment(ambience, ambienceFragment), 1, false, 4, null);
                    break;
                }
                break;
            case R.id.item_delete:
                // Deletion only goes to a confirm dialog, with DeleteConfirmAction attached.
                ambienceFragment.openDialogWithButtons(R.string.confirm_delete, R.string.button_delete, R.string.cancel, new DeleteConfirmAction(ambienceFragment));
                break;
            case R.id.item_report:
                int ambienceId = ambienceFragment.ambienceId;
                if (ambienceFragment.navigationDisabled) {
                    break;
                }
                NavigationFragment.openFragment$default(ambienceFragment, new ReportFragment(ambienceFragment, ambienceId), 2, false, 4, null);
                break;
            case R.id.item_restore:
                SceneData ambience2 = ambienceFragment.ambience;
                if (ambience2 != null) {
                    AmbienceTrack[] tracks = ambience2.tracks;
                    if (tracks != null) {
                        // Order matters: volumes are reset first, because the loop below pushes
                        // each track's current volume to the player.
                        for (AmbienceTrack ambienceTrack : tracks) {
                            ambienceTrack.volume = ambienceTrack.originalVolume;
                        }
                    }
                    AmbienceTrack[] tracks2 = ambience2.tracks;
                    if (tracks2 != null) {
                        for (AmbienceTrack ambienceTrack2 : tracks2) {
                            AmbiencePlayer.Companion.setTrackVolume(ambience2.sceneId, ambienceTrack2.trackId, ambienceTrack2.volume, 0.2f);
                        }
                    }
                    f.a.d0 dispatchers = f.a.d0.c;
                    // Settings are synced in a coroutine, so the menu returns without waiting for
                    // it.
                    c.e.a.d.a.Z(c.e.a.d.a.a(f.a.d0.b_3), null, 0, new AmbienceSettingsSyncCoroutine(ambience2, ambienceFragment, null), 3, null);
                }
                // The track list refreshes even when no ambience is loaded.
                TrackList trackList = ambienceFragment.trackList;
                if (trackList != null) {
                    trackList.refresh();
                    break;
                }
                break;
            case R.id.item_share:
                SceneData ambience3 = ambienceFragment.ambience;
                if (ambience3 != null) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    // The share link is the fixed prefix followed by sceneId.
                    String link = Intrinsics.stringPlus("https://home.example/scene/", ambience3.sceneId);
                    intent.putExtra("android.intent.extra.SUBJECT", ambience3.title);
                    intent.putExtra("android.intent.extra.TEXT", link);
                    chooser = Intent.createChooser(intent, "Share via");
                    h.m.b.y host = ambienceFragment.G;
                    // A null G throws IllegalStateException, so sharing from a detached fragment
                    // fails rather than doing nothing.
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + ambienceFragment + " not attached to Activity");
                    }
                    Context requireContext = host.o;
                    Object lock = h.i.d.a.a;
                    h.i.d.a.a_2.b(requireContext, chooser, null);
                    break;
                }
                break;
        }
        return true;
    }
}
