/*
 * Stand-in for Fresco's image pipeline (not served; its native decoders do not load on the JVM).
 * As in Fresco, process(dest, source) copies the source into a new bitmap of its size and then
 * calls process(dest); subclasses override either one.
 */
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class BasePostprocessor implements Postprocessor {
    @Override
    public final Bitmap processToNew(Bitmap source) {
        // Always ARGB_8888, where Fresco keeps the source's config and returns a
        // CloseableReference.
        Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        process(dest, source);
        return dest;
    }

    public void process(Bitmap dest, Bitmap source) {
        new Canvas(dest).drawBitmap(source, 0, 0, null);
        process(dest);
    }

    public void process(Bitmap bitmap) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
