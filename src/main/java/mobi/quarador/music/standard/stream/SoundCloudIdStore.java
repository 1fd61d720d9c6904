/*
 * Holds the SoundCloud client IDs and the current one, and keeps them in default shared
 * preferences. refresh first restores the saved list, then queues a download whose listener may
 * replace the list and save it. The listener also reads lastDownloadUrl to decide on its fallback.
 */
package mobi.quarador.music.standard.stream;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.duowan.mobile.netroid.request.StringRequest;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.Random;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;

public final class SoundCloudIdStore {

    /**
     * Not assigned in this class, but SoundCloudLinkResolver reads clientId from it, so it must be
     * set before any link is resolved.
     */
    public static SoundCloudIdStore instance = null;
    public ArrayList<String> clientIds = new ArrayList<>();
    /**
     * Placeholder that stays until a saved or downloaded ID replaces it.
     */
    public String clientId = "YOUR_SOUNDCLOUD_CLIENT_ID";

    public Context context;
    public int index;
    Random random = new Random(System.currentTimeMillis());
    /**
     * Set before each request is queued, so the listener's onError sees the URL that failed.
     */
    String lastDownloadUrl;

    // loads the stored IDs and fetches the JSON file with the client IDs
    public final void refresh() {
        loadFromPrefs();
        download(ApiUrls.getBaseUrl() + context.getString(R.string.soundcloudid_s3_download_url).replace("%%env%%", ApiUrls.getEnvironment()).replace("%%appName%%", SysApplication.shortPackageName));
    }

    // queue the download request
    final void download(String url) {
        StringRequest request = new StringRequest(url, new SoundCloudIdDownloadListener(this));
        lastDownloadUrl = url;
        SysApplication.getInstance().getRequestQueue(context).add(request);
    }

    public final void saveToPrefs() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        int len = clientIds.size();
        for (int i = 0; i < len; i++) {
            // Keys run from SoundCloudIdPos0 to SoundCloudIdPos(len-1). Keys left over from a
            // longer older list stay in preferences, but they are never read, because loading
            // stops at the saved count.
            edit.putString("SoundCloudIdPos" + i, clientIds.get(i));
        }
        edit.putInt("SoundCloudIdLen", len); // 個数
        edit.putInt("SoundCloudIdIndex", index);
        edit.apply();
    }

    private boolean loadFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        clientIds.clear();
        int len = prefs.getInt("SoundCloudIdLen", 0); // 個数
        if (len == 0) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            clientIds.add(i, prefs.getString("SoundCloudIdPos" + i, "0"));
        }
        // A saved index of -1 keeps the current clientId, and a missing entry reads as "0".
        index = prefs.getInt("SoundCloudIdIndex", -1);
        if (index != -1) {
            clientId = clientIds.get(index);
        }
        return true;
    }

}
