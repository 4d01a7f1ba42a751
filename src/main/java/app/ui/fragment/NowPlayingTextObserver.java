/*
 * Observer of the sleep timer label that shows the icon and the label text only while
 * PlayService.sleepDeadline is positive, hiding both through alpha rather than visibility.
 */
package app.ui.fragment;

import androidx.lifecycle.Observer;
import android.widget.ImageView;
import android.widget.TextView;
import com.brirotix.app.audio.PlayService;

public final class NowPlayingTextObserver implements Observer {
    public final ImageView icon;
    public final TextView label;

    public   NowPlayingTextObserver(ImageView imageView, TextView textView) {
        this.icon = imageView;
        this.label = textView;
    }

    @Override
    public final void onChanged(Object obj) {
        ImageView imageView = this.icon;
        TextView textView = this.label;
        String str = (String) obj;
        // Icon and text are only visible while a sleep timer is set
        boolean timerSet = PlayService.sleepDeadline > 0;
        float f = 1.0f;
        imageView.setAlpha(timerSet ? 1.0f : 0.0f);
        if (PlayService.sleepDeadline > 0) {
            textView.setText(str);
        } else {
            // With no timer set, the text is left unchanged and only made transparent, so an old
            // label stays in the view unseen.
            f = 0.0f;
        }
        textView.setAlpha(f);
    }
}
