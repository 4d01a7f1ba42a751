/*
 * Observer on a String stream for the create fragment. Each emission makes the fragment's
 * play/pause button refresh itself through updateState. The emitted string is not passed on, and
 * nothing happens while the button is null.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;

import app.data.SceneData;

import com.brirotix.app.ui.component.PlayPauseButton;
import com.brirotix.app.ui.fragment.CreateFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CreateFragmentObserver implements Observer {
    public final CreateFragment fragment;

    public CreateFragmentObserver(CreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        CreateFragment this_ = this.fragment;
        String it = (String) value;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        PlayPauseButton playPauseButton = this_.getPlayPauseButton();
        if (playPauseButton != null) {
            playPauseButton.updateState();
        }
    }
}
