/*
 * Image-loading listener that fades an ImageView in over 500 ms the first time a given URI
 * finishes loading, and does not animate later loads of that URI. The list of shown URIs is static
 * and synchronized, so every instance and thread shares it.
 */
package mobi.quarador.music.standard.util.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class FadeInDisplayListener extends SimpleImageLoadingListener {

    /**
     * Grows by one entry for each distinct URI; contains scans the whole linked list each time.
     */
    static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A load that produced no bitmap is neither animated nor recorded, so that URI can still
        // fade in later.
        if (loadedImage == null) return;

        // Assumes the loader always passes an ImageView; any other view type throws here.
        ImageView imageView = (ImageView) view;

        // fade in only the first time an image is shown
        boolean firstDisplay = !displayedImageUris.contains(imageUri);

        if (firstDisplay) {
            FadeInBitmapDisplayer.animate(imageView, 500);
            displayedImageUris.add(imageUri);
        }
    }
}
