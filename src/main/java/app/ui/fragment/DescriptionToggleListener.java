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
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View root = fragment.requireView();
        Intrinsics.checkNotNullExpressionValue(root, "requireView()");
        TextView description = root.findViewById(R.id.description);
        TextView descriptionFull = root.findViewById(R.id.descriptionFull);

        // Pins the current pixel height so the animators can drive the height directly.
        ViewGroup.LayoutParams params = description.getLayoutParams();
        params.height = description.getHeight();
        description.setLayoutParams(params);
        // When descriptionExpanded is set, animates back down to the height saved in
        // collapsedDescriptionHeight.
        if (fragment.getDescriptionExpanded()) {
            ValueAnimator animator = ValueAnimator.ofInt(description.getHeight(), fragment.getCollapsedDescriptionHeight());
            animator.setDuration(150);
            animator.addUpdateListener(new ExpandHeightListener(description));
            animator.start();
        } else {
            // Saves the current height before lifting the line limit, then grows toward
            // descriptionFull's height.
            fragment.setCollapsedDescriptionHeight(description.getHeight());
            description.setMaxLines(1000);
            ValueAnimator animationTask = ValueAnimator.ofInt(fragment.getCollapsedDescriptionHeight(), descriptionFull.getHeight());
            animationTask.setDuration(150);
            animationTask.addUpdateListener(new HeightAnimatorListener(description));
            animationTask.start();
        }
        // Flips the flag so the next click takes the other branch.
        fragment.setDescriptionExpanded(!fragment.getDescriptionExpanded());
    }
}
