/*
 * Lets one parent hold many touch delegates: addDelegate builds an enlarged hit area for a child
 * view and stores it, and onTouchEvent offers each event to the stored delegates in order until
 * one handles it. The parent must install this object as its own touch delegate for any of this to
 * take effect.
 */
package mobi.quarador.music.standard.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One parent's touch delegates: the small controls in it get touch areas larger than the
 * views. A touch goes to the first delegate whose area takes it.
 */
public class TouchDelegateManager extends TouchDelegate {
    public final List<TouchDelegate> delegates = new ArrayList<>();

    public TouchDelegateManager(View parent) {
        // The empty rectangle given to the superclass is never consulted, because onTouchEvent is
        // overridden.
        super(new Rect(), parent);
    }

    /** Gives the view a touch area larger by extra pixels on each side, and returns its delegate. */
    public TouchDelegate addDelegate(View view, int extra) {
        Rect area = new Rect();
        // getHitRect gives the view's bounds in its parent's coordinates, so it must be called
        // after layout; before layout the area is just the extra margin around the origin.
        view.getHitRect(area);
        // A negative inset grows the rectangle: with extra 10, (100,100,140,140) becomes
        // (90,90,150,150).
        area.inset(-extra, -extra);
        TouchDelegate delegate = new TouchDelegate(area, view);
        // The area is fixed now; if the view moves or resizes later, the area does not follow.
        addDelegate(delegate);
        return delegate;
    }

    public void addDelegate(TouchDelegate delegate) {
        // Null is ignored, and the same delegate instance is never stored twice.
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Delegates are asked in the order they were added, so where areas overlap, the earlier
        // one takes the touch.
        for (TouchDelegate delegate : delegates) {
            if (delegate.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }
}
