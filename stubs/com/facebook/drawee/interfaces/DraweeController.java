/*
 * Stand-in for Fresco's Drawee (not served; its native decoders do not load on the JVM): what a
 * DraweeView shows, loaded when the view is given it.
 */
package com.facebook.drawee.interfaces;

import com.facebook.drawee.view.DraweeView;

public interface DraweeController {
    void onAttach(DraweeView view);

    void onDetach();
}
