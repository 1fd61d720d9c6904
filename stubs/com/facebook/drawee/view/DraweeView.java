/*
 * Stand-in for Fresco's Drawee (not served; its native decoders do not load on the JVM): an
 * ImageView that shows what its controller loads.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public class DraweeView extends ImageView {
    private DraweeController controller;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController controller) {
        if (this.controller != null && this.controller != controller) {
            this.controller.onDetach();
        }
        this.controller = controller;
        if (controller != null) {
            // Loads at once even if the view is off-window, where Fresco attaches the controller
            // only while the view is attached.
            controller.onAttach(this);
        }
    }
}
