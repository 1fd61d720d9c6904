/*
 * Adapter for the upload screen's photo picker: a fixed camera tile comes first, followed by one
 * cell per photo path. Every cell is loaded through the Universal Image Loader singleton with disk
 * caching, no memory caching, EXIF orientation and RGB_565 bitmaps. Views are recycled through a
 * PhotoViewHolder kept in each view's tag, and every bind passes that holder to a new
 * PhotoLoadListener.
 */
package mobi.quarador.music.standard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.android.a810dishapatani.R;

import java.util.List;

final class UploadPhotoAdapter extends BaseAdapter {
    final NotzzUploadActivity activity;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    /**
     * The caller's list is kept as given; adapter positions after the first map to index position
     * - 1.
     */
    private List<String> photoPaths;
    private DisplayImageOptions displayOptions;

    UploadPhotoAdapter(NotzzUploadActivity activity, Context context, List photoPaths) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.photoPaths = photoPaths;
        if(this.displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(false);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory.
            this.displayOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
        }
    }

    // One extra cell in front of the photos.
    @Override
    public final int getCount() {
        return this.photoPaths.size() + 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.notzz_upload_photo_item, parent, false);
            holder = new PhotoViewHolder();
            assert convertView != null;

            holder.imageView = (ImageView)convertView.findViewById(R.id.image);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress);
            convertView.setTag(holder);
        } else {
            // A recycled view reuses the holder saved in its tag, skipping the view lookups.
            holder = (PhotoViewHolder)convertView.getTag();
        }

        // Position 0 shows a fixed drawable, the others show the photo files.
        String uri;
        if(position == 0) {
            uri = "drawable://" + R.drawable.notzz_upload_camera;
        } else {
            uri = (String)this.photoPaths.get(position - 1);
            uri = "file://" + uri;
        }

        ImageView imageView = holder.imageView;
        PhotoLoadListener listener = new PhotoLoadListener(holder);
        this.imageLoader.displayImage(uri, imageView, this.displayOptions, listener);
        return convertView;
    }

    @Override
    public final Object getItem(int position) {
        return position == 0?String.valueOf(R.drawable.notzz_upload_camera):(String)this.photoPaths.get(position - 1);
    }

    @Override
    public final long getItemId(int position) {
        // The position itself serves as the id, camera tile included.
        return position;
    }
}
