/*
 * Click handler that cancels the sleep timer by zeroing PlayService.sleepDeadline and clearing the
 * timer label, then navigates back from the timer screen.
 */
package app.ui.fragment;

import android.view.View;
import com.brirotix.app.audio.PlayService;

public final class SleepTimerCancelListener implements View.OnClickListener {
    public final TimerFragment fragment;

    public   SleepTimerCancelListener(TimerFragment timerFragment) {
        this.fragment = timerFragment;
    }

    @Override
    public final void onClick(View view) {
        TimerFragment timerFragment = this.fragment;
        PlayService.sleepDeadline = 0;
        PlayService.timerLabel.setValue("");
        timerFragment.navigateBack();
    }
}
