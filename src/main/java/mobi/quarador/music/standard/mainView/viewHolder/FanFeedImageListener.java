/*
 * Fresco listener for a fan feed row's picture load: on the final image or on a failure it hides
 * the row's picture spinner. It does this only while the holder still shows the post the load was
 * started for, so a recycled row keeps its spinner for its newer load. Failures are also logged
 * with the post id.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.graphics.drawable.Animatable;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import mobi.quarador.music.standard.model.FanFeedPostItem;

/**
 * The picture of a fan feed row has loaded, or could not be: its spinner goes. A row that has
 * since been bound to another post is left alone.
 */
public final class FanFeedImageListener extends BaseControllerListener<ImageInfo> {
    final FanFeedHolder holder;
    /**
     * The post the load was started for, compared with holder.postId when the load ends.
     */
    final FanFeedPostItem item;

    public FanFeedImageListener(FanFeedHolder holder, FanFeedPostItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        if (holder.postId == item.id) {
            holder.pbImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        Log.e("FanFeedHolder", "post " + item.id + ": picture not loaded", throwable);
        if (holder.postId == item.id) {
            holder.pbImage.setVisibility(View.GONE);
        }
    }
}
