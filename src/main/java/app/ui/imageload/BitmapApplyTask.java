/*
 * Runnable that hands a bitmap to an AmbienceImage, sets a square source rectangle taken from the
 * bitmap's middle and redraws the view. A null bitmap is still stored and the view is still
 * invalidated, but no new source rectangle is set.
 */
package app.ui.imageload;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.brirotix.app.ui.component.AmbienceImage;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapApplyTask implements Runnable {
    public final AmbienceImage image;
    public final Bitmap bitmap;


    public BitmapApplyTask(AmbienceImage image, Bitmap bitmap) {
        this.image = image;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Rect rect;
        AmbienceImage ambienceImage = this.image;
        Bitmap bitmap = this.bitmap;
        Intrinsics.checkNotNullParameter(ambienceImage, "this$0");
        ambienceImage.setBitmap(bitmap);
        if (bitmap != null) {
            // centered square crop of the longer side
            int offset = Math.abs(bitmap.getWidth() - bitmap.getHeight()) / 2;
            // Example: a 400x300 bitmap gives offset 50, so the rect spans x 50 to 350 and y 0 to
            // 300. Equal sides give offset 0 and the whole bitmap.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                rect = new Rect(offset, 0, bitmap.getHeight() + offset, bitmap.getHeight());
            } else {
                rect = new Rect(0, offset, bitmap.getWidth(), bitmap.getWidth() + offset);
            }
            ambienceImage.setBitmapSrcRect(rect);
        }
        ambienceImage.invalidate();
    }
}
