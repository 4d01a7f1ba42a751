/*
 * Observer on an array of SlugSettings for the create fragment. Any non-empty emission makes the
 * add-sound button visible. An empty array leaves the button as it is rather than hiding it, and a
 * null array throws at the not-null check.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.data.SceneData;
import app.data.SlugSettings;

import com.brirotix.app.ui.fragment.CreateFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ViewsVisibilityObserver implements Observer {
    public final CreateFragment fragment;

    public ViewsVisibilityObserver(CreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        CreateFragment this_ = this.fragment;
        SlugSettings[] it = (SlugSettings[]) value;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        Intrinsics.checkNotNullExpressionValue(it, "it");
        if (!(it.length == 0)) {
            TextView addSoundButton = this_.getAddSoundButton();
            if (addSoundButton != null) {
                addSoundButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
