/*
 * Click handler that turns the hour and minute pickers into a sleep deadline on PlayService, tells
 * PlayService to update the timer, and navigates back.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.NumberPicker;
import com.brirotix.app.audio.PlayService;

public final class SleepTimerSetListener implements View.OnClickListener {
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final TimerFragment fragment;

    public   SleepTimerSetListener(NumberPicker numberPicker, NumberPicker numberPicker2, TimerFragment timerFragment) {
        this.hourPicker = numberPicker;
        this.minutePicker = numberPicker2;
        this.fragment = timerFragment;
    }

    @Override
    public final void onClick(View view) {
        NumberPicker numberPicker = this.hourPicker;
        NumberPicker numberPicker2 = this.minutePicker;
        TimerFragment timerFragment = this.fragment;
        // Hours plus five-minute steps, in minutes
        int value = (numberPicker.getValue() * 60) + (numberPicker2.getValue() * 5);
        // A zero total leaves any existing timer untouched but still closes the screen.
        if (value != 0) {
            // Minutes become milliseconds as a long, so large totals do not overflow int. For hour
            // 1 and minute picker 3, the total is 75 minutes, so the deadline is now plus
            // 4,500,000 ms.
            PlayService.sleepDeadline = (value * 60000L) + System.currentTimeMillis();
            PlayService.updateSleepTimer();
        }
        timerFragment.navigateBack();
    }
}
