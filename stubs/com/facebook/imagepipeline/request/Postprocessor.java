/*
 * Stand-in for Fresco's image pipeline (not served; its native decoders do not load on the JVM):
 * a step that changes a decoded image before it is shown.
 */
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

public interface Postprocessor {
    /** The image to show, made from source into a new bitmap. */
    Bitmap processToNew(Bitmap source);

    String getName();
}
