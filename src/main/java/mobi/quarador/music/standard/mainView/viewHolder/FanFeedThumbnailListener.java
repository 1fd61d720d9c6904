/*
 * Fresco listener for a fan feed row's video thumbnail: on the final image or on a failure it
 * hides the holder's video spinner. It keeps no post id, so it hides the spinner whatever post the
 * holder shows when the callback arrives.
 */
package mobi.quarador.music.standard.mainView.viewHolder;

import android.graphics.drawable.Animatable;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * The video thumbnail of a fan feed row has loaded, or could not be: its spinner goes.
 */
public final class FanFeedThumbnailListener extends BaseControllerListener<ImageInfo> {
    final FanFeedHolder holder;

    public FanFeedThumbnailListener(FanFeedHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        holder.pbVideo.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        holder.pbVideo.setVisibility(View.GONE);
    }
}
