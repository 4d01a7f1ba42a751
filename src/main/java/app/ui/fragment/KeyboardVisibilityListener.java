/*
 * Detects the soft keyboard on the report screen on every global layout pass. It compares the root
 * view's height with the visible window frame. When the gap is above 200 dp, the fragment's view
 * animates over 100 ms to a Y translation of 40 dp; otherwise it animates back to the owner's
 * savedTranslationY. Density comes from the app context in Utils, and when that is missing both
 * sizes are used as raw pixels.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;

import app.core.Utils;
import kotlin.math.MathKt;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ReportFragment owner;

    @Override
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        owner.requireView().getWindowVisibleDisplayFrame(rect);
        // The gap is the part of the root view not inside the visible frame. Example: a 2400 px
        // root with a frame from 0 to 1500 gives 900.
        int heightDiff = owner.requireView().getRootView().getHeight() - (rect.bottom - rect.top);
        Context context = Utils.appContext;
        // Declared here but only set in the open branch, where it sizes the offset.
        Number density = null;
        Resources resources;
        DisplayMetrics displayMetrics;
        if (context != null && (resources = context.getResources()) != null) {
            displayMetrics = resources.getDisplayMetrics();
        } else {
            displayMetrics = null;
        }
        Float threshold;
        if (displayMetrics == null) {
            threshold = null;
        } else {
            // Example: density 2.75 gives a threshold of 550 px.
            threshold = 200 * displayMetrics.density;
        }
        // A height difference above 200dp is treated as an open keyboard.
        if (heightDiff > MathKt.roundToInt(threshold == null ? 200 : threshold.floatValue())) {
            Log.e("TAG:", "keyboard open");
            ViewPropertyAnimator animator = owner.requireView().animate();
            animator.setDuration(100L);
            float fallbackOffset = 40.0F;
            Context animationContext = Utils.appContext;
            Resources animationResources;
            if (animationContext == null) {
                animationResources = null;
            } else {
                animationResources = animationContext.getResources();
            }
            if (animationResources != null) {
                DisplayMetrics animationMetrics = animationResources.getDisplayMetrics();
                if (animationMetrics != null) {
                    density = animationMetrics.density;
                }
            }
            // At density 3.0 the offset is 120 px; with no density it is 40 px.
            animator.translationY(density != null ? 40.0F * density.floatValue() : fallbackOffset);
            animator.start();
        } else {
            Log.e("TAG:", "keyboard close");
            // The layout listener fires on each pass, so this animation starts again on every
            // layout while the keyboard is closed.
            ViewPropertyAnimator animator = owner.requireView().animate();
            animator.setDuration(100L);
            // Closing returns to the owner's stored savedTranslationY, not to zero.
            animator.translationY(owner.savedTranslationY);
            animator.start();
        }
    }

    public KeyboardVisibilityListener(ReportFragment reportFragment) {
        owner = reportFragment;
    }
}
