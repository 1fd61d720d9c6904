/*
 * Applies a config reply only when its body is non-empty: the body is merged into
 * ConfigManager.cachedConfig, written to config.txt, its Last-Modified stored and the listener
 * given the body. A fetch error reaches the listener as onLoaded(null), and a failed body read
 * calls onError.
 */
package mobi.quarador.music.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Response;

public final class ConfigUpdateCallback implements ConfigCallback {
    final ConfigManager manager;
    final ConfigLoadListener listener;
    final String url;

    public ConfigUpdateCallback(ConfigManager manager, String url, ConfigLoadListener listener)
    {
        this.manager = manager;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onConfigError()
    {
        // Errors are reported as a load with no body rather than through onError.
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
            String body = response.body().string();
            // With an empty body, such as a 200 with no content, nothing is merged, Last-Modified
            // is not stored and the listener is never called.
            if (!TextUtils.isEmpty(body))
            {
                ConfigManager.cachedConfig = manager.mergeConfig(body, ConfigManager.cachedConfig);
                ConfigManager.saveConfig(manager);

                String lastModifid = response.header("last-modified");
                SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(manager.context).edit();
                editor.putString(ConfigManager.HTTP_LAST_MODIFIED_KEY + url, lastModifid);
                editor.apply();
                if (listener != null)
                {
                    listener.onLoaded(body);
                }
            }
        }
        catch (IOException ex)
        {
            Log.e(ConfigManager.TAG, "IOException - ex: " + ex);
            if (listener != null)
            {
                listener.onError();
            }
        }
    }
}
