/*
 * The base FragmentActivity for the app's screens; it adds a helper that reads the status bar
 * height.
 */
package mobi.quarador.music.standard;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {
    /** How far content must sit from the top to clear the status bar: its height in pixels. */
    public int getTopOffset() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform lacks the resource, so the offset is then 0.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
