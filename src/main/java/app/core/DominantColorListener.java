/*
 * Connects asynchronous Palette generation to a Kotlin callback that takes a colour and a
 * brightness flag.
 */
package app.core;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DominantColorListener implements Palette.PaletteAsyncListener {
    public final Function2<Integer, Boolean, Unit> target;

    public DominantColorListener(Function2<Integer, Boolean, Unit> target) {
        this.target = target;
    }

    /**
     * Hands on the dominant colour, and whether text over it should be dark.
     */
    @Override
    public final void onGenerated(Palette palette) {
        Palette.Swatch swatch = palette == null ? null : palette.getDominantSwatch();
        // A null palette or one without a dominant swatch never calls the target.
        if (swatch != null) {
            // Luminance runs from 0 to 1, so white at 1.0 sets the flag and black at 0 clears it.
            target.invoke(swatch.getRgb(), ColorUtils.calculateLuminance(swatch.getRgb()) > 0.5);
        }
    }
}
