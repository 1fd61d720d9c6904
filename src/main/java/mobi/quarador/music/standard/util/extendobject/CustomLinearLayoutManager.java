/*
 * Lets a list's vertical scrolling be switched off and on at any time through the public flag,
 * which is read again on every scroll check.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list layout whose scrolling can be turned off.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
