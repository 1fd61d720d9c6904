/*
 * Plain holder of a cell's image and progress bar; PhotoLoadListener reads the bar.
 */
package mobi.quarador.music.standard;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The views of one cell of UploadPhotoAdapter's grid.
 */
final class PhotoViewHolder {
    ImageView imageView;
    ProgressBar progressBar;
}
