/*
 * Swaps ViewPager's private scroller for one that stretches every page-scroll duration by an
 * adjustable factor. The swap is made once in the constructor by reflection, and the factor is
 * read at the start of each later scroll.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The main screen's pager, whose page scrolls can be slowed down or sped up.
 */
public class ScrollDurationViewPager extends ViewPager {
    private final DurationScroller scroller;

    public ScrollDurationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new DurationScroller(context);
        try {
            // Relies on ViewPager keeping its scroller in a field named mScroller; if that field
            // is missing, the view cannot be built and the constructor throws.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Page scrolls take factor times their usual duration. */
    public void setScrollDurationFactor(double factor) {
        scroller.factor = factor;
    }

    private static final class DurationScroller extends Scroller {
        double factor = 1.0;

        DurationScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: factor 2.0 turns a 600 ms scroll into 1200 ms; the product is truncated to
            // whole milliseconds.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
