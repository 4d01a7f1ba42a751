package app.ui.fragment;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.audio.AmbiencePlayer;
import app.data.AppPreferences;
import app.data.Scene;
import app.data.SceneData;
import app.ui.imageload.NoopBitmapCallback;

import com.brirotix.app.R;
import com.brirotix.app.ui.component.AmbienceImage;
import com.brirotix.app.ui.fragment.CreateFragment;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the create-screen popup menu. Clear resets the editor to the original ambience; Delete
 * asks for confirmation.
 */
public final class ClearAmbienceMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final CreateFragment fragment;
    public final PopupMenu popupMenu;

    public ClearAmbienceMenuListener(CreateFragment fragment, PopupMenu popupMenu) {
        this.fragment = fragment;
        this.popupMenu = popupMenu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        CreateFragment this_ = this.fragment;
        PopupMenu $this$apply = this.popupMenu;
        SceneData instance = CreateFragment.instance;
        Intrinsics.e(this_, "this$0");
        Intrinsics.e($this$apply, "$this_apply");
        int itemId = menuItem.getItemId();
        // Ids other than clear and delete do nothing, but the click is still consumed.
        if (itemId != R.id.item_clear) {
            if (itemId == R.id.item_delete) {
                this_.openDialogWithButtons(R.string.confirm_delete, R.string.button_delete, R.string.cancel, new CreateSaveResultListener(this_));
            }
        } else {
            // Playback stops before the edited scene is replaced.
            AmbiencePlayer.PlayerCompanion.stopPlayer$default(AmbiencePlayer.Companion, 0, 1);
            // A fresh Scene copied from originalAmbience. It stays empty when there is no
            // original.
            Scene sceneData = new Scene();
            this_.editedAmbience = sceneData;
            SceneData sceneData2 = this_.originalAmbience;
            if (sceneData2 != null) {
                sceneData.copyFrom(sceneData2);
            }
            AmbienceImage ambienceImage = (AmbienceImage) this_.v0().findViewById(com.brirotix.app.R.id.ambienceImage);
            String backgroundUrl = sceneData.graphics2.c();
            Unit result;
            if (backgroundUrl == null) {
                result = null;
            } else {
                // Every branch first clears the image with a null load. Only this branch shows the
                // wait text and loads backgroundUrl with ImageUploadCallback.
                if (!j.o.g_2.h(backgroundUrl)) {
                    Intrinsics.d(ambienceImage, "ambienceImage");
                    Paint paint = AmbienceImage.paint;
                    ambienceImage.loadImage(null, null, NoopBitmapCallback.INSTANCE);
                    this_.v0().findViewById(R.id.pleaseWaitText).setVisibility(0);
                    ambienceImage.loadImage(backgroundUrl, backgroundUrl, new ImageUploadCallback(this_));
                } else {
                    Intrinsics.d(ambienceImage, "ambienceImage");
                    Paint paint = AmbienceImage.paint;
                    ambienceImage.loadImage(null, null, NoopBitmapCallback.INSTANCE);
                    this_.v0().findViewById(R.id.publicPrivateSelector).setBackgroundResource(R.drawable.bg_rectangle_white_round_transp);
                }
                result = Unit.INSTANCE;
            }
            // A null URL gets the same treatment as the branch where h returns true.
            if (result == null) {
                Intrinsics.d(ambienceImage, "ambienceImage");
                Paint paint = AmbienceImage.paint;
                ambienceImage.loadImage(null, null, NoopBitmapCallback.INSTANCE);
                this_.v0().findViewById(R.id.publicPrivateSelector).setBackgroundResource(R.drawable.bg_rectangle_white_round_transp);
            }
            this_.bindEditor();
            // Storing null removes the saved editedAmbience draft. commit writes synchronously, so
            // the draft is gone before this returns.
            Intrinsics.e("editedAmbience", "key");
            AppPreferences appPreferences = AppPreferences.instance;
            Intrinsics.checkNotNull(appPreferences);
            SharedPreferences.Editor editor = appPreferences.preferences.edit();
            Intrinsics.d(editor, "editor");
            editor.putString("editedAmbience", null);
            editor.commit();
        }
        return true;
    }
}
