/*
 * Converts dp values to pixels with the activity's display density, then enlarges a view's touch
 * area or sets its margins, and also counts the device's cameras.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for the screens' small buttons.
 */
public final class DeviceCameraUtil {
    private DeviceCameraUtil() {
    }

    /**
     * Makes a small view's touch area larger by the given dp on each side (left, top, right,
     * bottom), through a touch delegate on its parent once the view is laid out.
     */
    public static void expandTouchArea(final View view, final int left, final int top, final int right,
                                       final int bottom, Activity activity) {
        // The parent has to be a View for this cast to succeed; the touch delegate is installed on
        // it.
        final View parent = (View) view.getParent();
        final float density = activity.getResources().getDisplayMetrics().density;
        // Posted to the parent so the hit rect is read after layout, when the view has its real
        // bounds.
        parent.post(() -> {
            Rect area = new Rect();
            view.getHitRect(area);
            // Each side is scaled by density; with density 2.0, a left of 10 dp moves the edge by
            // 20 px.
            area.left -= (int) (left * density);
            area.top -= (int) (top * density);
            area.right += (int) (right * density);
            area.bottom += (int) (bottom * density);
            // A parent holds only one TouchDelegate, so calling this for a second child of the
            // same parent replaces the first.
            parent.setTouchDelegate(new TouchDelegate(area, view));
        });
    }

    /** Sets a view's margins, given in dp (left, top, right, bottom). */
    public static void setMargins(View view, int left, int top, int right, int bottom, Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // The layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins((int) (left * density), (int) (top * density), (int) (right * density),
                (int) (bottom * density));
        // Setting the params again is what makes the view lay out with the new margins.
        view.setLayoutParams(params);
    }

    /** Whether the device has more than one camera, so the Camera tab can switch between them. */
    public static boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }
}
