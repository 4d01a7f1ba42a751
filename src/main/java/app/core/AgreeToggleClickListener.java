/*
 * Toggles the onboarding screen between two layouts on each click, flipping the activity's shared
 * visible flag and then animating to match its new value. When visible becomes true, the agreement
 * text fades in, three guidelines slide to new percentages and the email login controls are
 * hidden. When it becomes false, every step is reversed. The start and end percentages in each
 * branch mirror each other, so the flag must stay in step with the layout or a guideline would
 * start from the wrong position.
 */
package app.core;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.constraintlayout.widget.Guideline;

import com.brirotix.app.OnboardingActivity;
import com.brirotix.app.R;

public final class AgreeToggleClickListener implements View.OnClickListener {
    public final OnboardingActivity activity;

    @Override
    public final void onClick(View v) {
        // The flag is flipped before it is read, so the branch taken describes the state being
        // entered, not the one being left.
        activity.visible = !activity.visible;
        if (activity.visible) {
            activity.findViewById(R.id.alreadyText).animate().setDuration(150L).alpha(1.0F);
            activity.findViewById(R.id.notYetText).animate().setDuration(150L).alpha(0.0F);
            View agreeText = activity.findViewById(R.id.agreeText);
            agreeText.setVisibility(View.VISIBLE);
            // Alpha is reset to zero after the view is made visible, so the 150 ms fade always
            // starts from fully transparent.
            agreeText.setAlpha(0.0F);
            ViewPropertyAnimator animator = agreeText.animate();
            animator.setDuration(150L);
            animator.alpha(1.0F);
            animator.start();
            // guideline3 moves from 0.42 to 0.34 and guideline4 from 0.58 to 0.66, widening the
            // band between them from 0.16 to 0.32 of the parent.
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline3), 0.42F, 0.34F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline4), 0.58F, 0.66F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline5), 0.08F, 0.21F);
            activity.findViewById(R.id.orText).setVisibility(View.GONE); activity.findViewById(R.id.emailEdit).setVisibility(View.GONE);
            activity.findViewById(R.id.passwordEdit).setVisibility(View.GONE); activity.findViewById(R.id.loginButton).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.alreadyText).animate().setDuration(150L).alpha(0.0F);
            activity.findViewById(R.id.notYetText).animate().setDuration(150L).alpha(1.0F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline3), 0.34F, 0.42F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline4), 0.66F, 0.58F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline5), 0.21F, 0.08F);
            // agreeText is hidden at once here instead of being faded out as it is faded in above.
            activity.findViewById(R.id.agreeText).setVisibility(View.GONE); activity.findViewById(R.id.orText).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.emailEdit).setVisibility(View.VISIBLE); activity.findViewById(R.id.passwordEdit).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
        }
    }

    public AgreeToggleClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }
}
