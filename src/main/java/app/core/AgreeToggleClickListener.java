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
        activity.visible = !activity.visible;
        if (activity.visible) {
            c.b.b.a.a.n(activity, R.id.alreadyText, 150L, 1.0F);
            c.b.b.a.a.n(activity, R.id.notYetText, 150L, 0.0F);
            View agreeText = activity.findViewById(R.id.agreeText);
            agreeText.setVisibility(View.VISIBLE);
            agreeText.setAlpha(0.0F);
            ViewPropertyAnimator animator = agreeText.animate();
            animator.setDuration(150L);
            animator.alpha(1.0F);
            animator.start();
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline3), 0.42F, 0.34F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline4), 0.58F, 0.66F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline5), 0.08F, 0.21F);
            c.b.b.a.a.l(activity, R.id.orText, 8, R.id.emailEdit, 8);
            c.b.b.a.a.l(activity, R.id.passwordEdit, 8, R.id.loginButton, 8);
        } else {
            c.b.b.a.a.n(activity, R.id.alreadyText, 150L, 0.0F);
            c.b.b.a.a.n(activity, R.id.notYetText, 150L, 1.0F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline3), 0.34F, 0.42F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline4), 0.66F, 0.58F);
            activity.animateGuideline((Guideline) activity.findViewById(R.id.guideline5), 0.21F, 0.08F);
            c.b.b.a.a.l(activity, R.id.agreeText, 8, R.id.orText, 0);
            c.b.b.a.a.l(activity, R.id.emailEdit, 0, R.id.passwordEdit, 0);
            activity.findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
        }
    }

    public AgreeToggleClickListener(OnboardingActivity activity) {
        this.activity = activity;
    }
}
