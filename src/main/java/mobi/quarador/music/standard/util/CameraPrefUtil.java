/*
 * Stores and reads a few user flags as keys in the private "camera_pref" preferences file. Each
 * setter writes one key with apply, so a read straight after it already sees the new value while
 * the disk write finishes in the background.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's camera and account flags, kept in their own preferences file.
 */
public final class CameraPrefUtil {
    private static final String PREFS = "camera_pref";

    private CameraPrefUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setPremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean("premium", premium).apply();
    }

    public static void saveLoginType(Context context, String loginType) {
        prefs(context).edit().putString("login_type", loginType).apply();
    }

    public static void saveGender(Context context, String gender) {
        prefs(context).edit().putString("gender", gender).apply();
    }

    /**
     * Whether the Camera tab still asks for its permissions. Once one was denied, the tab stores
     * "firstTimeAskPermission" false and from then on only checks them.
     */
    public static boolean shouldAskPermission(Context context) {
        // Reads the default preferences, not camera_pref, so no setter in this class changes it; a
        // key that was never stored reads as true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firstTimeAskPermission", true);
    }

    /** How many times the Camera tab's hint has been shown. */
    public static int getTeachingCount(Context context) {
        // A count that was never stored reads as 0.
        return prefs(context).getInt("teaching_count", 0);
    }

    public static void setTeachingCount(Context context, int count) {
        prefs(context).edit().putInt("teaching_count", count).apply();
    }
}
