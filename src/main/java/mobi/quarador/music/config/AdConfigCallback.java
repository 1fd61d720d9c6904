/*
 * Implemented by AdConfigMergeCallback, which merges and saves the body.
 */
package mobi.quarador.music.config;

/**
 * Results of AdConfigManager.fetchAdConfig, posted to the main looper. onLoaded gets the body.
 */
public interface AdConfigCallback {
    void onLoaded(String body);

    void onError();
}
