// Stand-in for the UserVoice SDK's Session: the one session, its config and the key it was opened
// with.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    /** The current session; null until getInstance makes one. */
    public static Session instance;
    public Config config;
    public String key;
    public String secret;

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    /** Opens the session for the site with the given key and secret. */
    public void open(Context context, String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    /** The session's preferences. */
    public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("uv_" + this.config.site, 0);
    }
}
