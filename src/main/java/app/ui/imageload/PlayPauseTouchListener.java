/*
 * Touch listener that turns a press and release on the play/pause button into performClick, but
 * only while the button reports ready. When the button is not ready, every event returns false.
 */
package app.ui.imageload;

import android.view.MotionEvent;
import android.view.View;

import com.brirotix.app.ui.component.PlayPauseButton;

import kotlin.jvm.internal.Intrinsics;

public final class PlayPauseTouchListener implements View.OnTouchListener {
    public final PlayPauseButton button;

    public PlayPauseTouchListener(PlayPauseButton button) {
        this.button = button;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PlayPauseButton playPauseButton = this.button;
        int state = PlayPauseButton.idleState;
        Intrinsics.checkNotNullParameter(playPauseButton, "this$0");
        boolean ready = playPauseButton.getReady();
        boolean handled = false;
        if (ready) {
            switch (motionEvent.getAction()) {
                // Down must be consumed so that the later up arrives here and triggers
                // performClick. Other actions return false.
                case MotionEvent.ACTION_DOWN:
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // The click fires on release wherever the finger lifts, since the up position
                    // is never checked against the button's bounds.
                    playPauseButton.performClick();
                    handled = true;
                    break;
            }
        }
        return handled;
    }
}
