package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.content.Intent;

import mobi.quarador.music.api.ApiCenter;

/**
 * Opens the app's screens, telling each where it was entered from.
 */
public final class CommentNavigator {
    public static final String EXTRA_ENTRY_TYPE = "EXTRA_ENTRY_TYPE";

    private CommentNavigator() {
    }

    public static void navigate(Activity activity, Class<? extends Activity> target, ApiCenter.EntryType entryType) {
        Intent intent = new Intent(activity, target);
        intent.putExtra(EXTRA_ENTRY_TYPE, entryType);
        activity.startActivity(intent);
    }
}
