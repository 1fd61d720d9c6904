/*
 * Maps a PhotoView's displayed photo rectangle onto a bitmap of the view's own size, so a caller
 * can cut out only the pixels that show the photo.
 */
package mobi.quarador.music.standard.cropper.cropoverlay.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.quarador.music.standard.cropper.photoview.PhotoView;

/**
 * Where the photo lies in a drawing of its PhotoView.
 */
public final class BitmapCropper {
    private BitmapCropper() {
    }

    /** The part of the drawing (the view's size) that the shown photo covers. */
    public static Rect getCropRect(Bitmap drawing, PhotoView view) {
        RectF shown = view.getDisplayRect();
        // Each float edge is rounded to the nearest pixel, so 12.6 becomes 13.
        Rect rect = new Rect(Math.round(shown.left), Math.round(shown.top), Math.round(shown.right),
                Math.round(shown.bottom));
        // Clips the rect to the drawing. When they don't overlap at all, intersect returns false
        // and leaves rect unchanged, so it is emptied rather than returned out of range.
        if (!rect.intersect(0, 0, drawing.getWidth(), drawing.getHeight())) {
            rect.setEmpty();
        }
        return rect;
    }
}
