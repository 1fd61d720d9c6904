/*
 * A helper that cannot be instantiated and whose methods all build a toast with Toast.makeText and
 * return it unshown, so the caller must call show. Each makeToast only forwards to the makeText
 * with the same parameters.
 */
package mobi.quarador.music.standard.util.extendobject;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static Toast makeText(Context context, int textId, int duration) {
        return Toast.makeText(context, textId, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, int textId, int duration) {
        return makeText(context, textId, duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }
}
