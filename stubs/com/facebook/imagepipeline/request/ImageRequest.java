/*
 * Stand-in for Fresco's image pipeline (not served; its native decoders do not load on the JVM):
 * which image to load and how to change it before it is shown.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    private final Uri sourceUri;
    private final boolean progressiveRenderingEnabled;
    private final Postprocessor postprocessor;

    ImageRequest(ImageRequestBuilder builder) {
        sourceUri = builder.sourceUri;
        progressiveRenderingEnabled = builder.progressiveRenderingEnabled;
        postprocessor = builder.postprocessor;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /**
     * No controller here reads this, so nothing renders progressively as Fresco can.
     */
    public boolean getProgressiveRenderingEnabled() {
        return progressiveRenderingEnabled;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }
}
