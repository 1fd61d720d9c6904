/*
 * Stand-in for Fresco's Drawee (not served; its native decoders do not load on the JVM): told
 * when a controller's image has been shown or could not be loaded.
 */
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

/**
 * Fresco's also has onSubmit and onRelease.
 */
public interface ControllerListener<INFO> {
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onFailure(String id, Throwable throwable);
}
