/*
 * Stand-in for Fresco (not served; its native decoders do not load on the JVM): its entry point.
 * Images load through Universal Image Loader, so there is nothing to initialize.
 */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        // Needs no Fresco.initialize call first, unlike Fresco.
        return new PipelineDraweeControllerBuilder();
    }
}
