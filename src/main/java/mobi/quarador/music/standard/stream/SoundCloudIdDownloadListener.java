/*
 * Handles the reply to a SoundCloud client-ID list download started by SoundCloudIdStore. On
 * success it parses the JSON array. When no list is stored, or the stored count differs, it
 * replaces the store's IDs, picks a random current ID and saves everything to preferences. On
 * failure it builds the list URL for the "default" app and downloads it. Comparing that URL with
 * the store's last download URL stops a failed default download from being retried again.
 */
package mobi.quarador.music.standard.stream;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Listener;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SoundCloudIdDownloadListener extends Listener<String> {

    /**
     * The store whose fields this listener writes; it is the same store that created the listener
     * and queued the request.
     */
    final SoundCloudIdStore store;

    SoundCloudIdDownloadListener(SoundCloudIdStore store) {
        super();
        this.store = store;
    }

    @Override
    public final void onSuccess(String response) {
        SoundCloudIdStore id = store;
        // parse JSON file
        try {
            JSONObject resultJSON = new JSONObject(response);
            // parse JSON ID array
            JSONArray soundcloudidArray = resultJSON.getJSONArray("soundcloud_client_id");

            if (soundcloudidArray != null) {
                int len = soundcloudidArray.length();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(id.context);
                int len_old = prefs.getInt("SoundCloudIdLen", 0); // 既存の個数

                // replace the stored IDs only when none are stored or the count changed
                boolean match;
                // Equal counts skip the update even if the IDs themselves changed. For example, 3
                // stored and 3 received keeps the old list, while 3 stored and 4 received replaces
                // it.
                match = !(len_old != 0 && len == len_old);
                if (match) {
                    id.clientIds.clear(); // 初期化
                    int len2 = soundcloudidArray.length();
                    for (int i2 = 0; i2 < len2; i2++) {
                        id.clientIds.add(soundcloudidArray.get(i2).toString());
                    }
                    // initial_index
                    int count = id.clientIds.size();
                    if (count > 0) {
                        // Picks a start index in [0, count), so 4 IDs give an index from 0 to 3.
                        id.index = id.random.nextInt(count);
                    } else {
                        // An empty array leaves clientId unchanged and saves index -1, which
                        // loadFromPrefs reads as no current ID.
                        id.index = -1;
                    }
                    if (id.index >= 0 && id.index < id.clientIds.size()) {
                        id.clientId = id.clientIds.get(id.index);
                    }
                    id.saveToPrefs();
                }
            }
        } catch (JSONException e) {
            Log.e("SoundCloudId", "parseServerJSON - JSONException: " + e);
        }
    }

    @Override
    public final void onError(NetroidError error) {
        // fall back to the list of the "default" app
        String url = ApiUrls.getBaseUrl() + store.context.getString(R.string.soundcloudid_s3_download_url).replace("%%env%%", ApiUrls.getEnvironment()).replace("%%appName%%", "default");
        // ダウンロード
        if (!url.equals(store.lastDownloadUrl)) {
            // The store sets lastDownloadUrl again, so a failure of this default URL ends here on
            // the next onError.
            store.download(url);
        }
    }

}
