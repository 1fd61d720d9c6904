/*
 * An ArrayAdapter over sticker files whose getView returns square ImageViews, reusing recycled
 * ones. It hands the file URI to the shared Universal Image Loader instance, which fills the view.
 */
package mobi.quarador.music.standard.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Sticker files as images, for a grid; an item is its file.
 */
public final class StickerGridAdapter extends ArrayAdapter<File> {
    private final int size;

    public StickerGridAdapter(Context context, List<File> stickers) {
        super(context, 0, stickers);
        // 72 dp in pixels, e.g. 144 at density 2.0; each cell is this wide and this tall.
        size = (int) (72 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled ImageView is reused; any other recycled view is replaced by a new one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage("file://" + getItem(position).getAbsolutePath(), view);
        return view;
    }
}
