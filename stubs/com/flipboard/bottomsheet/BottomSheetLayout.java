/*
 * Stand-in for Flipboard's bottomsheet library (com.flipboard:bottomsheet-core), which is not
 * served: a layout that shows a sheet view over its content at the bottom, until dismissed. No
 * dragging or animation.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the view as the sheet, in place of the one shown before. */
    public void showWithSheetView(View view) {
        dismissSheet();
        sheetView = view;
        // Content is not dimmed and a tap outside does not dismiss, unlike Flipboard's layout.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }
}
