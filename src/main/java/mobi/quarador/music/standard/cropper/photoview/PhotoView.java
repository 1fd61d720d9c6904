/*
 * Shows a photo through an image matrix that scales it, centres it on the crop box given by an
 * ImageBoundsListener, then shifts it by a drag offset. A new drawable, a size change, a new
 * minimum scale, a double tap and a drag all go through updateMatrix. updateMatrix does nothing
 * without both a drawable and a listener, so a listener set after the photo takes effect only at
 * the next such event. getDisplayRect maps the photo's intrinsic bounds through the same matrix,
 * for cropping.
 */
package mobi.quarador.music.standard.cropper.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo at a scale, centred on the crop box that its bounds listener gives. It starts at
 * the minimum scale; while zoomable, a double tap steps to the medium, then the maximum, then
 * back to the minimum scale, and a drag moves the photo as far as it still covers the box.
 */
public class PhotoView extends ImageView {
    /** Gives the crop box, in this view's pixels. */
    public interface ImageBoundsListener {
        Rect getImageBounds();
    }

    /**
     * Rebuilt from scratch by updateMatrix and read by getDisplayRect, so it reflects the last
     * update that ran.
     */
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestures;
    private ImageBoundsListener boundsListener;
    /**
     * Double tap cycles among these three values. The defaults rise from minimum to medium to
     * maximum.
     */
    private float minimumScale = 1f;
    private float mediumScale = 2f;
    private float maximumScale = 3f;
    /**
     * Reset to minimumScale by a new drawable or a new minimum.
     */
    private float scale = 1f;
    /**
     * Offset of the photo's centre from the box's centre, in view pixels; updateMatrix clamps it.
     */
    private float offsetX;
    private float offsetY;
    private boolean zoomable = true;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrix scale type is needed for setImageMatrix to move the photo.
        super.setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture, so
                // double taps and scrolls get reported.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomable) {
                    // With scales 1, 2 and 3: scale 1 steps to 2, 2 to 3, and 3 back to 1. A scale
                    // between steps, such as 1.5, goes to the next one up.
                    scale = scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : minimumScale;
                    updateMatrix();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoomable) {
                    // distanceX is the old position minus the new one, so subtracting it moves the
                    // photo with the finger.
                    offsetX -= distanceX;
                    offsetY -= distanceY;
                    updateMatrix();
                }
                return true;
            }
        });
    }

    public void setImageBoundsListener(ImageBoundsListener listener) {
        boundsListener = listener;
    }

    /** Also shows the photo at this scale. */
    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
        scale = minimumScale;
        updateMatrix();
    }

    public void setMediumScale(float mediumScale) {
        // Takes effect at the next double tap; the current scale is left as it is.
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setZoomable(boolean zoomable) {
        // When off, taps and drags are still consumed but change nothing.
        this.zoomable = zoomable;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = minimumScale;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    /** Where the photo is shown, in this view's pixels. */
    public RectF getDisplayRect() {
        // Without a drawable the rect stays empty at 0,0,0,0.
        RectF rect = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Scales the photo and centres it on the crop box, moved by the drag offset as far as the
     * photo still covers the box (or, when smaller, stays inside it).
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || boundsListener == null) {
            return;
        }
        Rect box = boundsListener.getImageBounds();
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        // Slack is half the size difference, either way round. A 1200-wide photo on a 1080-wide
        // box gives 60, so it may move 60 pixels to each side and still cover the box. A 900-wide
        // photo gives 90, so it may move until one of its edges meets the box's.
        float slackX = Math.abs(width - box.width()) / 2;
        float slackY = Math.abs(height - box.height()) / 2;
        // The clamped value is stored back, so any drag beyond the limit is dropped rather than
        // remembered.
        offsetX = Math.max(-slackX, Math.min(slackX, offsetX));
        offsetY = Math.max(-slackY, Math.min(slackY, offsetY));
        // Scaling about the origin comes first and translation second, so the translation is in
        // view pixels and puts the scaled photo's centre at the box centre plus the offset.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(box.exactCenterX() - width / 2 + offsetX, box.exactCenterY() - height / 2 + offsetY);
        setImageMatrix(matrix);
    }
}
