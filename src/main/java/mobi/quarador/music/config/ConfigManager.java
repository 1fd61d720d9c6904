/*
 * Keeps the app config in the static cachedConfig and refreshes it from the server. init parses
 * the saved config.txt, or the bundled app_config.json when no saved file opens. It then asks
 * ConfigLoadHandler to fetch from ApiUrls.getConfigUrl. Unlike the ad config, fetchConfig hands
 * the raw response to its ConfigCallback on OkHttp's thread and stores no Last-Modified itself.
 * Callbacks such as ConfigRefreshCallback read the body, merge it with mergeConfig, save through
 * saveConfig and record Last-Modified.
 */
package mobi.quarador.music.config;

import android.content.Context;
import android.content.SharedPreferences;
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

public final class ConfigManager {

    public static final String TAG = "ConfigManager";
    /**
     * fetchConfig and the callbacks key each url's last-modified value with this prefix.
     */
    public static final String HTTP_LAST_MODIFIED_KEY = "http_last_modified_";

  public static ConfigManager instance;
  /**
   * Holds whatever Gson parsed in init; the callbacks replace it with each merged config.
   */
  public static AppConfig cachedConfig;
  public Context context;
  public com.google.gson.Gson gson;

  /**
   * Called once when the app starts. Loads config.txt, or app_config.json on first run, into
   * cachedConfig, then refreshes it from the server when the network is available.
   */
  public static void init(Context context) {
    ConfigManager manager = new ConfigManager();
    manager.context = context;
    manager.gson = new com.google.gson.Gson();
    // On failure the cached path yields an empty string and the asset path yields null, and Gson
    // receives that text unchanged.
    String json = manager.hasCachedFile() ? manager.readCachedConfig() : manager.loadDefaultConfigFromAssets();
    cachedConfig = manager.gson.fromJson(json, AppConfig.class);
    instance = manager;
    // The handler ignores the body passed here and has a null listener, so the startup refresh
    // reports to no caller.
    new ConfigLoadHandler(manager, null).onLoaded(json);
  }

  /**
   * Opens config.txt only to test that it exists, closing it at once; a missing file logs and
   * returns false.
   */
  public final boolean hasCachedFile() {
    boolean ret = false;
    try {
      InputStream inputStream = context.openFileInput("config.txt");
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
   * Reads the bundled asset in one read sized by available(), and returns null if it cannot be
   * opened or read.
   */
  public final String loadDefaultConfigFromAssets() {
    String result = null;
    try {
      InputStream is = context.getAssets().open("app_config.json");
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
   * Concatenates the lines without their breaks and returns the empty string on any failure.
   */
  public final String readCachedConfig() {
    String ret = "";

    try {
      InputStream inputStream = context.openFileInput("config.txt");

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
   * Serializes currentConfig to a JsonObject, merges the server body into it with non-null server
   * values winning, and parses it back. Any exception logs and returns currentConfig unchanged.
   */
  public final AppConfig mergeConfig(String contentEntry, AppConfig currentConfig) {
    AppConfig mergedConfig = currentConfig;

    try {
      com.google.gson.JsonObject currentConfigElement = com.google.gson.JsonParser.parseString(gson.toJson(currentConfig)).getAsJsonObject();
      com.google.gson.JsonObject contentElement = com.google.gson.JsonParser.parseString(contentEntry).getAsJsonObject();
      GsonTools.merge(currentConfigElement, GsonTools.ConflictStrategy.PREFER_SECOND_NON_NULL, contentElement);
      mergedConfig = gson.fromJson(currentConfigElement, AppConfig.class);
    } catch (Exception ex) {
      Log.e(TAG, "mergeContent - ex: " + ex);
    }

    return mergedConfig;
  }

  /**
   * A url with no stored value sends an empty If-Modified-Since. Storing the reply's Last-Modified
   * is left to the callback.
   */
  public final void fetchConfig(String url, final ConfigCallback listener) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String lastModified = sharedPreferences.getString(HTTP_LAST_MODIFIED_KEY + url, "");
    Request request = new Request.Builder()
        .header("If-Modified-Since", lastModified)
        .url(url)
        .build();
    okhttp3.Call call = SysApplication.getInstance().createHttpClient("").newCall(request);

    call.enqueue(new okhttp3.Callback() {
      // Listener calls here run on OkHttp's background thread, not the main thread.
      @Override
      public void onFailure(okhttp3.Call call, IOException e) {
        if (listener != null) {
          listener.onConfigError();
        }
      }

      @Override
      public void onResponse(okhttp3.Call call, Response response) {
        // Only codes 200 to 299 count as success, so a 304 Not Modified goes to onConfigError.
        if (response.isSuccessful()) {
          if (listener != null) {
            listener.onConfigLoaded(response);
          }
        } else {
          if (listener != null) {
            listener.onConfigError();
          }
        }

        // The response is closed after the listener returns, so onConfigLoaded must read the body
        // before returning.
        response.close();
      }
    });
  }

  /**
   * Writes the static cachedConfig over config.txt in private mode; a failed write is only logged.
   */
  static void saveConfig(ConfigManager manager) {
    final String json = manager.gson.toJson(cachedConfig);
    try (final OutputStreamWriter stream = new OutputStreamWriter(manager.context
          .openFileOutput("config.txt", Context.MODE_PRIVATE))) {
      stream.write(json);
    } catch (IOException e) {
      Log.e(TAG, "File write failed: " + e.toString());
    }
  }
}
