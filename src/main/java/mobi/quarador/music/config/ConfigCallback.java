package mobi.quarador.music.config;

import okhttp3.ar;

/**
 * Results of ConfigManager.fetchConfig. onConfigLoaded must read the response before returning,
 * because it is closed afterwards.
 */
public interface ConfigCallback {
  void onConfigLoaded(ar response);

  void onConfigError();
}
