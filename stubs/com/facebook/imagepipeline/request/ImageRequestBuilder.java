/*
 * Stand-in for Fresco's image pipeline (not served; its native decoders do not load on the JVM).
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    Uri sourceUri;
    boolean progressiveRenderingEnabled;
    Postprocessor postprocessor;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setProgressiveRenderingEnabled(boolean enabled) {
        progressiveRenderingEnabled = enabled;
        return this;
    }

    public ImageRequestBuilder setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    public ImageRequest build() {
        // A null source builds here, while Fresco's build throws when no source is set.
        return new ImageRequest(this);
    }
}
