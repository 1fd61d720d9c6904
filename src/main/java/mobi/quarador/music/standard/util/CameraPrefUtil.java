package mobi.quarador.music.standard.util;

import android.content.Context;
import android.content.SharedPreferences;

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
}
