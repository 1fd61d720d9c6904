/*
 * Reads the display width once, when constructed, and resizes a view by rewriting its existing
 * layout params.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The screen's size, and sizing of views relative to it.
 */
public final class ImageHelper {
    /** The display's width in pixels. */
    public final int screenWidth;

    public ImageHelper(Context context) {
        // The field is final, so it keeps the width from construction time even if the display
        // changes later.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setViewSize(View view, int width, int height) {
        // The view needs layout params already, as from being added to a parent; setting them
        // again makes the view lay out anew.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
