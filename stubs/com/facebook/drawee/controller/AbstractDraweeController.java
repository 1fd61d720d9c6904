/*
 * Stand-in for Fresco's Drawee (not served; its native decoders do not load on the JVM). The
 * image is loaded with Universal Image Loader, which runs here, then passed through the request's
 * postprocessor and shown; the listener hears onFinalImageSet with the shown image's size, or
 * onFailure. Tap to retry loads it again after a failure.
 */
package com.facebook.drawee.controller;

import android.graphics.Bitmap;
import android.view.View;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AbstractDraweeController implements DraweeController {
    private static int lastId;

    private final String id = "controller_" + (++lastId);
    private final ImageRequest imageRequest;
    private final ControllerListener listener;
    private final boolean tapToRetryEnabled;
    private DraweeView view;

    protected AbstractDraweeController(ImageRequest imageRequest, ControllerListener listener,
                                       boolean tapToRetryEnabled) {
        this.imageRequest = imageRequest;
        this.listener = listener;
        this.tapToRetryEnabled = tapToRetryEnabled;
    }

    public String getId() {
        return id;
    }

    @Override
    public void onAttach(DraweeView view) {
        this.view = view;
        load();
    }

    @Override
    public void onDetach() {
        // The shown bitmap stays on the view and a late result is dropped, while Fresco releases
        // the image some time after detach.
        view = null;
    }

    private void load() {
        final DraweeView target = view;
        String uri = imageRequest.getSourceUri() == null ? null : imageRequest.getSourceUri().toString();
        // Only onFinalImageSet and onFailure are ever called, where Fresco also calls onSubmit,
        // onIntermediateImageSet and onRelease.
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                if (target != view) {
                    return;
                }
                Postprocessor postprocessor = imageRequest.getPostprocessor();
                Bitmap shown = postprocessor == null ? loadedImage : postprocessor.processToNew(loadedImage);
                target.setImageBitmap(shown);
                target.setOnClickListener(null);
                if (listener != null) {
                    listener.onFinalImageSet(id, new Info(shown.getWidth(), shown.getHeight()), null);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                if (target != view) {
                    return;
                }
                if (tapToRetryEnabled) {
                    target.setOnClickListener(v -> load());
                }
                if (listener != null) {
                    listener.onFailure(id, failReason.getCause());
                }
            }
        });
    }

    private static final class Info implements ImageInfo {
        private final int width;
        private final int height;

        Info(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }
}
