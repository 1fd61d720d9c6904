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

import okhttp3.am;
import okhttp3.ao;
import okhttp3.ap;
import okhttp3.ar;

/**
 * Same asset, cache and network scheme as AdConfigManager, for AppConfig and config.txt.
 * fetchConfig does not store last-modified and does not post to the main thread; its
 * ConfigCallback handles both.
 */
public final class ConfigManager {

    public static final String TAG = "ConfigManager";
    /**
     * The callbacks spell this prefix as a literal, so change all of them together.
     */
    public static final String HTTP_LAST_MODIFIED_KEY = "http_last_modified_";

  public static ConfigManager instance;
  public static AppConfig cachedConfig;
  public Context context;
  public com.google.gson.e gson;

  /**
   * True only if config.txt opens. A missing file gives false.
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
   * Returns null when app_config.json cannot be opened or read.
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
   * Returns an empty string when config.txt is missing or unreadable.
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
   * On any exception, currentConfig is returned unchanged.
   */
  public final AppConfig mergeConfig(String contentEntry, AppConfig currentConfig) {
    AppConfig mergedConfig = currentConfig;

    try {
      new com.google.gson.o();
      com.google.gson.n currentConfigElement = com.google.gson.o.a(gson.a(currentConfig)).i();
      com.google.gson.n contentElement = com.google.gson.o.a(contentEntry).i();
      GsonTools.merge(currentConfigElement, GsonTools.ConflictStrategy.PREFER_SECOND_NON_NULL, contentElement);
      mergedConfig = gson.a(currentConfigElement, AppConfig.class);
    } catch (Exception ex) {
      Log.e(TAG, "mergeContent - ex: " + ex);
    }

    return mergedConfig;
  }

  public final void fetchConfig(String url, final ConfigCallback listener) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    String lastModified = sharedPreferences.getString(HTTP_LAST_MODIFIED_KEY + url, "");
    ao request = new ap()
        .a("If-Modified-Since", lastModified)
        .a(url)
        .a();
    okhttp3.i call = am.a(SysApplication.getInstance().getHttpClient(""), request, false);

    call.a(new okhttp3.k() {
      @Override
      public void onFailure(okhttp3.i call, IOException e) {
        new StringBuilder("onFailure - e: ").append(e);
        if (listener != null) {
          listener.onConfigError();
        }
      }

      @Override
      public void onResponse(okhttp3.i call, ar response) {
        new StringBuilder("Response status: ").append(response.c);

        if (response.a()) {
          if (listener != null) {
            // response is closed right after this returns, so the listener must read the body
            // first.
            listener.onConfigLoaded(response);
          }
        } else {
          if (listener != null) {
            listener.onConfigError();
          }
        }

        response.close();
      }
    });
  }

  /**
   * Writes the static cachedConfig and replaces config.txt. A failure is only logged.
   */
  static void saveConfig(ConfigManager manager) {
    final String json = manager.gson.a(cachedConfig);
    try {
      final OutputStreamWriter stream = new OutputStreamWriter(manager.context
          .openFileOutput("config.txt", Context.MODE_PRIVATE));
      stream.write(json);
      stream.close();
    } catch (IOException e) {
      Log.e(TAG, "File write failed: " + e.toString());
    }
  }
}
