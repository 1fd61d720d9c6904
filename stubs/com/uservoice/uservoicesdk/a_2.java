// Stand-in for the UserVoice SDK's Config (obfuscated a_2): the feedback site and the custom
// fields sent with a ticket.
package com.uservoice.uservoicesdk;

import android.content.SharedPreferences;

import java.util.Map;

public class a_2 {
    /** The site. */
    public String a;
    /** The API secret (none for a public site). */
    public String d;
    /** The API key (none for a public site). */
    public String e;
    /** Custom fields sent with each ticket. */
    public Map<String, String> g;

    public a_2(String site) {
        this.a = site;
    }

    /** Saves this config's site in prefs under prefix + "_" + key. */
    public void a(SharedPreferences prefs, String prefix, String key) {
        prefs.edit().putString(prefix + "_" + key, this.a).commit();
    }
}
