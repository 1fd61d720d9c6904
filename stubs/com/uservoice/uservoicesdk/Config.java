// Stand-in for the UserVoice SDK's Config: the feedback site and the custom fields sent with a
// ticket.
package com.uservoice.uservoicesdk;

import android.content.SharedPreferences;

import java.util.Map;

public class Config {
    public String site;
    /** The API secret (none for a public site). */
    public String secret;
    /** The API key (none for a public site). */
    public String key;
    /** Custom fields sent with each ticket. */
    public Map<String, String> customFields;

    public Config(String site) {
        this.site = site;
    }

    /** Saves this config's site in prefs under prefix + "_" + key. */
    public void persist(SharedPreferences prefs, String prefix, String key) {
        prefs.edit().putString(prefix + "_" + key, this.site).commit();
    }
}
