package mobi.quarador.music.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import mobi.quarador.music.standard.application.SysApplication;

import okhttp3.am;
import okhttp3.ap;
import okhttp3.ar;

/**
 * Ad placement config from a bundled asset, the cached file ad_config.txt and the network.
 * cachedConfig is static and shared by every instance.
 */
public final class AdConfigManager {

    private static final String TAG = "ConfigAdManager";
    private static final String HTTP_LAST_MODIFIED_AD_KEY = "http_last_modified_ad_";

    public static AdConfigManager instance;
    public static AdPlacementConfig cachedConfig;
    public Context context;
    public com.google.gson.e gson;

    /**
     * True only if ad_config.txt opens. A missing or unreadable file is logged and gives false.
     */
    public final boolean hasCachedFile() {
        boolean ret = false;
        try {
            InputStream inputStream = context.openFileInput("ad_config.txt");
            if (inputStream != null) {
                inputStream.close();
                ret = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Reads the asset into a buffer sized by available(). Returns null when the asset cannot be
     * opened or read.
     */
    public final String loadDefaultConfigFromAssets() {
        String result = null;
        try {
            InputStream is = context.getAssets().open("app_ad_config.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            Log.e(TAG, "loadJSONFromAsset - ex: " + ex);
        }

        return result;
    }

    /**
     * Returns an empty string when the file is missing or unreadable. Lines are joined without
     * separators.
     */
    public final String readCachedConfig() {
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput("ad_config.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Overlays the JSON in contentEntry onto currentConfig using PREFER_SECOND_NON_NULL. On any
     * parse or merge exception, currentConfig is returned unchanged.
     */
    public final AdPlacementConfig mergeConfig(String contentEntry, AdPlacementConfig currentConfig) {
        AdPlacementConfig mergedConfig = currentConfig;

        try {
            new com.google.gson.o();
            // currentConfig is turned into JSON and parsed back so it can be merged as a tree.
            com.google.gson.n currentConfigElement = com.google.gson.o.a(gson.a(currentConfig)).i();
            com.google.gson.n contentElement = com.google.gson.o.a(contentEntry).i();
            GsonTools.merge(currentConfigElement, GsonTools.ConflictStrategy.PREFER_SECOND_NON_NULL, contentElement);
            mergedConfig = gson.a(currentConfigElement, AdPlacementConfig.class);
        } catch (Exception ex) {
            Log.e(TAG, "mergeContent - ex: " + ex);
        }

        return mergedConfig;
    }

    /**
     * The stored value is keyed by HTTP_LAST_MODIFIED_AD_KEY plus url, so each url keeps its own.
     * It is empty until a first success.
     */
    public final void fetchAdConfig(final String url, final AdConfigCallback listener) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        String lastModified = sharedPreferences.getString(HTTP_LAST_MODIFIED_AD_KEY + url, "");
        okhttp3.ao request = new ap()
            .a("If-Modified-Since", lastModified)
            .a(url)
            .a();
        okhttp3.i call = am.a(SysApplication.getInstance().getHttpClient(""), request, false);

        call.a(new okhttp3.k() {
            // All listener calls are posted to the main looper.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(okhttp3.i call, IOException e) {
                new StringBuilder("onFailure - e: ").append(e);
                handler.post(() -> {
                    if (listener != null) {
                        listener.onError();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.i call, ar response) throws IOException {
                new StringBuilder("Response status: ").append(response.c);

                // On success the last-modified value is saved for this url before the body is
                // delivered.
                if (response.a()) {
                    String lastModifid = response.b("last-modified");
                    editor.putString(HTTP_LAST_MODIFIED_AD_KEY + url, lastModifid);
                    editor.apply();

                    // The body is read here, before posting, because response is closed at the end
                    // of onResponse.
                    final String body = response.g_3.string();
                    if (body != null) {
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onLoaded(body);
                            }
                        });
                    }
                } else {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }

                response.close();
            }
        });
    }

    /**
     * Writes the static cachedConfig to ad_config.txt, replacing the previous file. A write
     * failure is only logged.
     */
    static void saveConfig(AdConfigManager manager) {
        final String json = manager.gson.a(cachedConfig);
        try {
            final OutputStreamWriter stream = new OutputStreamWriter(manager.context
                .openFileOutput("ad_config.txt", Context.MODE_PRIVATE));
            stream.write(json);
            stream.close();
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }
}
