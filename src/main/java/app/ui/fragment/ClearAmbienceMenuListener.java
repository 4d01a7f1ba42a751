/*
 * Handles the create screen's popup menu. The delete item asks for confirmation through a
 * CreateDeleteConfirmAction. The clear item resets the editor: it stops the player with id -1000
 * and replaces the edited ambience with a fresh Scene, copied from the original ambience when
 * there is one. It then reloads or blanks the background image, rebinds the editor and removes the
 * saved draft under the editedAmbience preference key. Other items do nothing, and every call
 * returns true.
 */
package app.ui.fragment;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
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
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkNotNullParameter(this_, "this$0");
        Intrinsics.checkNotNullParameter($this$apply, "$this_apply");
        int itemId = menuItem.getItemId();
        if (itemId != R.id.item_clear) {
            if (itemId == R.id.item_delete) {
                this_.openDialogWithButtons(R.string.confirm_delete, R.string.button_delete, R.string.cancel, new CreateDeleteConfirmAction(this_));
            }
        } else {
            AmbiencePlayer.Companion.stopPlayer(-1000);
            // The new Scene is made the edited ambience before the copy, so the fragment already
            // holds the object that copyFrom then fills. With no original ambience, it stays a
            // blank Scene.
            Scene sceneData = new Scene();
            this_.setEditedAmbience(sceneData);
            SceneData sceneData2 = this_.getOriginalAmbience();
            if (sceneData2 != null) {
                sceneData.copyFrom(sceneData2);
            }
            AmbienceImage ambienceImage = (AmbienceImage) this_.requireView().findViewById(com.brirotix.app.R.id.ambienceImage);
            String backgroundUrl = sceneData.getGraphics().resolveUrl();
            Unit result;
            if (backgroundUrl == null) {
                result = null;
            } else {
                // A non-blank URL is passed as both URL arguments of setImage. Before that, the
                // old image is cleared and the wait text is shown, and the load gets an
                // ImageUploadCallback bound to this fragment.
                if (!StringsKt.isBlank(backgroundUrl)) {
                    Intrinsics.checkNotNullExpressionValue(ambienceImage, "ambienceImage");
                    ambienceImage.setImage(null, null, NoopBitmapCallback.Companion.getInstance());
                    this_.requireView().findViewById(R.id.pleaseWaitText).setVisibility(View.VISIBLE);
                    ambienceImage.setImage(backgroundUrl, backgroundUrl, new ImageUploadCallback(this_));
                } else {
                    Intrinsics.checkNotNullExpressionValue(ambienceImage, "ambienceImage");
                    ambienceImage.setImage(null, null, NoopBitmapCallback.Companion.getInstance());
                    this_.requireView().findViewById(R.id.publicPrivateSelector).setBackgroundResource(R.drawable.bg_rectangle_white_round_transp);
                }
                result = Unit.INSTANCE;
            }
            // A null URL gets the same treatment as the branch where isBlank returns true.
            if (result == null) {
                Intrinsics.checkNotNullExpressionValue(ambienceImage, "ambienceImage");
                ambienceImage.setImage(null, null, NoopBitmapCallback.Companion.getInstance());
                this_.requireView().findViewById(R.id.publicPrivateSelector).setBackgroundResource(R.drawable.bg_rectangle_white_round_transp);
            }
            // bindEditor runs after the image step, so the editor shows the fields of the fresh
            // copy.
            this_.bindEditor();
            Intrinsics.checkNotNullParameter("editedAmbience", "key");
            AppPreferences appPreferences = AppPreferences.instance;
            Intrinsics.checkNotNull(appPreferences);
            SharedPreferences.Editor editor = appPreferences.getPreferences().edit();
            Intrinsics.checkNotNullExpressionValue(editor, "editor");
            // Putting null under a key removes it, and commit writes synchronously, so the old
            // draft is gone before this method returns.
            editor.putString("editedAmbience", null);
            editor.commit();
        }
        return true;
    }
}
