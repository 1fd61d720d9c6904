/*
 * Keeps the ad placement config in the static cachedConfig and refreshes it from the server. init
 * parses the saved ad_config.txt, or the bundled app_ad_config.json when no saved file opens. It
 * then asks AdConfigLoadHandler to start a conditional fetch through fetchAdConfig. The fetch
 * sends the stored Last-Modified value per url and delivers results to an AdConfigCallback on the
 * main thread. mergeConfig folds a server JSON body into a config with non-null server values
 * winning, and saveConfig writes cachedConfig back to ad_config.txt.
 */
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

import okhttp3.Request;
import okhttp3.Response;

public final class AdConfigManager {

    private static final String TAG = "ConfigAdManager";
    /**
     * The full preference key is this prefix plus the request url, so each url keeps its own
     * Last-Modified value.
     */
    private static final String HTTP_LAST_MODIFIED_AD_KEY = "http_last_modified_ad_";

    public static AdConfigManager instance;
    /**
     * Holds whatever Gson parsed in init, and stays null before init runs.
     */
    public static AdPlacementConfig cachedConfig;
    public Context context;
    public com.google.gson.Gson gson;

    /**
     * Called once when the app starts. Loads ad_config.txt, or app_ad_config.json on first run,
     * into cachedConfig, then refreshes it from the server when the network is available.
     */
    public static void init(Context context) {
        AdConfigManager manager = new AdConfigManager();
        manager.context = context;
        manager.gson = new com.google.gson.Gson();
        // readCachedConfig returns an empty string and loadDefaultConfigFromAssets returns null on
        // failure; either reaches Gson as is.
        String json = manager.hasCachedFile() ? manager.readCachedConfig() : manager.loadDefaultConfigFromAssets();
        cachedConfig = manager.gson.fromJson(json, AdPlacementConfig.class);
        // instance is published only after cachedConfig holds the parsed startup config.
        instance = manager;
        // The handler ignores this body and has no listener; it only starts a server refresh when
        // the network is up.
        new AdConfigLoadHandler(manager, null).onAdConfigLoaded(json);
    }

    /**
     * Returns true only when ad_config.txt can be opened; the stream is closed at once, and a
     * missing file logs and returns false.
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
     * Reads the whole asset in one read sized by available(), decoding as UTF-8, and returns null
     * if the asset cannot be opened or read.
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
     * Joins the file's lines without their line breaks, which JSON treats as whitespace, and
     * returns the empty string when the file is missing or unreadable.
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
     * Round-trips currentConfig through JSON so both sides are JsonObjects, merges the server body
     * into it, then parses the result back. Any failure, such as a body that is not a JSON object,
     * logs and returns currentConfig unchanged.
     */
    public final AdPlacementConfig mergeConfig(String contentEntry, AdPlacementConfig currentConfig) {
        AdPlacementConfig mergedConfig = currentConfig;

        try {
            com.google.gson.JsonObject currentConfigElement = com.google.gson.JsonParser.parseString(gson.toJson(currentConfig)).getAsJsonObject();
            com.google.gson.JsonObject contentElement = com.google.gson.JsonParser.parseString(contentEntry).getAsJsonObject();
            GsonTools.merge(currentConfigElement, GsonTools.ConflictStrategy.PREFER_SECOND_NON_NULL, contentElement);
            mergedConfig = gson.fromJson(currentConfigElement, AdPlacementConfig.class);
        } catch (Exception ex) {
            Log.e(TAG, "mergeContent - ex: " + ex);
        }

        return mergedConfig;
    }

    /**
     * Issues a conditional GET. The first request for a url sends an empty If-Modified-Since
     * because no value is stored yet.
     */
    public final void fetchAdConfig(final String url, final AdConfigCallback listener) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        String lastModified = sharedPreferences.getString(HTTP_LAST_MODIFIED_AD_KEY + url, "");
        okhttp3.Request request = new Request.Builder()
            .header("If-Modified-Since", lastModified)
            .url(url)
            .build();
        okhttp3.Call call = SysApplication.getInstance().createHttpClient("").newCall(request);

        call.enqueue(new okhttp3.Callback() {
            // OkHttp calls back on its own thread, so every listener call is posted to the main
            // looper through this handler.
            Handler handler = new Handler(context.getMainLooper());

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onError();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // isSuccessful covers codes 200 to 299, so a 304 Not Modified reply goes to the
                // else branch and reports onError.
                if (response.isSuccessful()) {
                    String lastModifid = response.header("last-modified");
                    // Last-Modified is stored before the body is read, so the next request sends
                    // it even if reading the body fails.
                    editor.putString(HTTP_LAST_MODIFIED_AD_KEY + url, lastModifid);
                    editor.apply();

                    // The body is read here, before posting, because response is closed at the end
                    // of onResponse. A read that fails closes it now and reports the failure.
                    final String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        response.close();
                        onFailure(call, e);
                        return;
                    }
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

                // The response is also closed on the non-success path; the body was already copied
                // into a string for the posted listener.
                response.close();
            }
        });
    }

    /**
     * Always writes the static cachedConfig, not a config passed in, and replaces any earlier
     * ad_config.txt; a write failure is only logged.
     */
    static void saveConfig(AdConfigManager manager) {
        final String json = manager.gson.toJson(cachedConfig);
        try (final OutputStreamWriter stream = new OutputStreamWriter(manager.context
                .openFileOutput("ad_config.txt", Context.MODE_PRIVATE))) {
            stream.write(json);
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }
}
