/*
 * Ties one image load to one grid cell's spinner. The holder is fixed at construction. The bar
 * turns visible when loading starts and is hidden on failure, completion and cancel alike, so no
 * outcome of the load leaves it showing.
 */
package mobi.quarador.music.standard;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows a grid cell's progress bar while its picture loads.
 */
final class PhotoLoadListener implements ImageLoadingListener {
    private final PhotoViewHolder holder;

    PhotoLoadListener(PhotoViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure only hides the bar; the image view is left as the loader left it, and no error
        // image is set here.
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        holder.progressBar.setVisibility(View.GONE);
    }
}
