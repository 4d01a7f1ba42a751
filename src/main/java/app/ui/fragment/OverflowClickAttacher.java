/*
 * Runnable for the ambience screen that compares a measured text view's height with the
 * description view's height. It attaches a DescriptionToggleListener to the description only when
 * the measured one is taller.
 */
package app.ui.fragment;

import android.widget.TextView;

public final class OverflowClickAttacher implements Runnable {
    public final TextView measuredText;
    public final TextView descriptionText;
    public final AmbienceFragment fragment;

    public   OverflowClickAttacher(TextView textView, TextView textView2, AmbienceFragment ambienceFragment) {
        this.measuredText = textView;
        this.descriptionText = textView2;
        this.fragment = ambienceFragment;
    }

    @Override
    public final void run() {
        TextView textView = this.measuredText;
        TextView textView2 = this.descriptionText;
        AmbienceFragment ambienceFragment = this.fragment;
        // Only make the description expandable when it is cut off
        if (textView.getHeight() > textView2.getHeight()) {
            textView2.setOnClickListener(new DescriptionToggleListener(ambienceFragment));
        }
    }
}
