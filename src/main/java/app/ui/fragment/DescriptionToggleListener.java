/*
 * Toggles the ambience description between its collapsed height and the full height of a separate
 * descriptionFull text view, animating over 150 ms. The fragment keeps the expanded flag and the
 * collapsed height between clicks. Collapsing uses the height saved on the last expand.
 */
package app.ui.fragment;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirotix.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class DescriptionToggleListener implements View.OnClickListener {
    public final AmbienceFragment fragment;

    public DescriptionToggleListener(AmbienceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AmbienceFragment this_ = this.fragment;
        Intrinsics.checkNotNullParameter(this_, "this$0");
        View it = this_.requireView();
        Intrinsics.checkNotNullExpressionValue(it, "requireView()");
        TextView description = (TextView) it.findViewById(R.id.description);
        TextView descriptionFull = (TextView) it.findViewById(R.id.descriptionFull);

        // The current height is fixed as an explicit layout height before animating, so changing
        // maxLines does not resize the view by itself, and the animator has a concrete height to
        // update.
        ViewGroup.LayoutParams params = description.getLayoutParams();
        params.height = description.getHeight();
        description.setLayoutParams(params);
        // When descriptionExpanded is set, animates back down to the height saved in
        // collapsedDescriptionHeight.
        if (this_.getDescriptionExpanded()) {
            ValueAnimator animator = ValueAnimator.ofInt(description.getHeight(), this_.getCollapsedDescriptionHeight());
            animator.setDuration(150);
            animator.addUpdateListener(new ExpandHeightListener(description));
            animator.start();
        } else {
            // Expanding first saves the present height, then lifts the line limit and animates
            // from that height to descriptionFull's measured height. For example, it goes from 60
            // to 240 pixels over 150 ms.
            this_.setCollapsedDescriptionHeight(description.getHeight());
            description.setMaxLines(1000);
            ValueAnimator animationTask = ValueAnimator.ofInt(this_.getCollapsedDescriptionHeight(), descriptionFull.getHeight());
            animationTask.setDuration(150);
            animationTask.addUpdateListener(new HeightAnimatorListener(description));
            animationTask.start();
        }
        // The flag flips as soon as the animation starts, not when it ends.
        this_.setDescriptionExpanded(!this_.getDescriptionExpanded());
    }
}
