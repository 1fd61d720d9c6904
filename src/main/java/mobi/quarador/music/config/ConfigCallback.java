/*
 * Receives a successful config response from ConfigManager.fetchConfig, which must be read before
 * returning, or an error instead.
 */
package mobi.quarador.music.config;

import okhttp3.Response;

public interface ConfigCallback {
  void onConfigLoaded(Response response);

  void onConfigError();
}
