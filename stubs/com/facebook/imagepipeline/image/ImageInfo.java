/*
 * Stand-in for Fresco's image pipeline (not served; its native decoders do not load on the JVM):
 * what a controller listener is told about the image it showed.
 */
package com.facebook.imagepipeline.image;

public interface ImageInfo {
    int getWidth();

    int getHeight();
}
