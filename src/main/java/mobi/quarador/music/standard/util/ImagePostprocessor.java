/*
 * A Fresco postprocessor that either blurs or copies. When blurring, it shrinks the decoded bitmap
 * to a sixteenth on each side with filtering, then stretches it back over the whole destination.
 * Otherwise the base class copies the source unchanged. getName returns a different name for each
 * mode of the same URL.
 */
package mobi.quarador.music.standard.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Blurs a post's image while the post is locked (subscriber-only, for a user without the
 * subscription): the image is shrunk to a sixteenth and drawn back at full size, smoothed.
 * Unlocked images pass unchanged.
 */
public class ImagePostprocessor extends BasePostprocessor {
    private static final int BLUR_FACTOR = 16;

    private final boolean blur;
    private final String url;

    public ImagePostprocessor(boolean blur, String url) {
        this.blur = blur;
        this.url = url;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        if (!blur) {
            super.process(dest, source);
            return;
        }
        // Each side is divided by 16, with a floor of one pixel: a 1000x30 source becomes 62x1.
        // This means createScaledBitmap is never asked for a zero-size bitmap, which it would
        // reject.
        int width = Math.max(1, source.getWidth() / BLUR_FACTOR);
        int height = Math.max(1, source.getHeight() / BLUR_FACTOR);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // A null source rect draws the whole small bitmap. The filter flag interpolates while
        // stretching, and that smooths the enlarged blocks into a blur.
        new Canvas(dest).drawBitmap(small, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    /** Blurred and plain images of one URL are different results. */
    @Override
    public String getName() {
        return (blur ? "blur:" : "plain:") + url;
    }
}
