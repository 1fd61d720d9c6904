// Stand-in for the UserVoice SDK's Session (obfuscated i): the one session, its config and the
// key it was opened with.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.SharedPreferences;

public class i {
    /** The current session; null until a() makes one. */
    public static i a;
    /** The config. */
    public a_2 b;
    public String key;
    public String secret;

    public static i a() {
        if (a == null) {
            a = new i();
        }
        return a;
    }

    /** Opens the session for the site with the given key and secret. */
    public void a(Context context, String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    /** The session's preferences. */
    public SharedPreferences d(Context context) {
        return context.getSharedPreferences("uv_" + this.b.a, 0);
    }
}
