/*
 * Applies a successful config reply. A non-empty body is merged into ConfigManager.cachedConfig
 * and saved to config.txt. The url's Last-Modified is stored even for an empty body, and the
 * listener then gets the body. A fetch error reaches the listener as onLoaded(null), and only a
 * failed body read calls onError.
 */
package mobi.quarador.music.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Response;

final class ConfigRefreshCallback implements ConfigCallback {
    final ConfigManager manager;
    final ConfigLoadListener listener;
    final String url;

    ConfigRefreshCallback(ConfigManager manager, String url, ConfigLoadListener listener)
    {
        this.manager = manager;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onConfigError()
    {
        if (listener != null)
        {
            listener.onLoaded(null);
        }
    }

    @Override
    public final void onConfigLoaded(Response response)
    {
        try
        {
            // The body is read on OkHttp's thread before fetchConfig closes the response.
            String body = response.body().string();
            if (!TextUtils.isEmpty(body))
            {
                ConfigManager.cachedConfig = manager.mergeConfig(body, ConfigManager.cachedConfig);
                ConfigManager.saveConfig(manager);
            }

            String lastModifid = response.header("last-modified");
            SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(manager.context).edit();
            // This is stored even when the body is empty, so an empty 200 reply still moves
            // If-Modified-Since forward for the next fetch.
            editor.putString(ConfigManager.HTTP_LAST_MODIFIED_KEY + url, lastModifid);
            editor.apply();
            if (listener != null)
            {
                listener.onLoaded(body);
                return;
            }
        } catch (IOException ex)
        {
            Log.e(ConfigManager.TAG, "IOException - ex: " + ex);
            if (listener != null)
            {
                listener.onError();
                return;
            }
        }
    }
}
