/*
 * Slides the main activity's navigation view in or out when the observed flag changes, using a 200
 * ms linear translation along the Y axis.
 */
package app.core;

import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;

import androidx.lifecycle.Observer;

import com.brirotix.app.MainActivity;

public final class NavVisibilityObserver implements Observer<Boolean> {
    public final MainActivity activity;

    @Override
    public final void onChanged(Boolean visible) {
        if (visible) {
            ViewPropertyAnimator animator = activity.navigation.animate();
            animator.setDuration(200L);
            animator.setInterpolator(new LinearInterpolator());
            // Zero returns the view to its laid-out position.
            animator.translationY(0.0F);
            animator.start();
        } else {
            ViewPropertyAnimator animator = activity.navigation.animate();
            animator.setDuration(200L);
            animator.setInterpolator(new LinearInterpolator());
            // Converts 48 dp to pixels: at density 2.0 the view moves down 96 px below its layout
            // position.
            animator.translationY(activity.getResources().getDisplayMetrics().density * 48.0F);
            animator.start();
        }
    }

    public NavVisibilityObserver(MainActivity activity) {
        this.activity = activity;
    }
}
