/*
 * Stand-in for Fresco's Drawee (not served; its native decoders do not load on the JVM). Animated
 * images are not decoded here, so auto play has nothing to play.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
    private ImageRequest imageRequest;
    private DraweeController oldController;
    private ControllerListener controllerListener;
    private boolean tapToRetryEnabled;
    private boolean autoPlayAnimations;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /** The view's current controller, detached when the new one is attached. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
        return this;
    }

    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        tapToRetryEnabled = enabled;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean enabled) {
        autoPlayAnimations = enabled;
        return this;
    }

    public AbstractDraweeController build() {
        if (oldController != null) {
            oldController.onDetach();
        }
        // Always a new controller, where Fresco reuses an old PipelineDraweeController passed to
        // setOldController; auto play is ignored.
        return new AbstractDraweeController(imageRequest, controllerListener, tapToRetryEnabled) {
        };
    }
}
