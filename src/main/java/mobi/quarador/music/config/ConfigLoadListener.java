/*
 * ConfigReloadListener implements this to pass a refresh result back to its handler.
 */
package mobi.quarador.music.config;

/**
 * Hears how a config load or refresh ended. onLoaded gets the body, or null when nothing new came.
 */
public interface ConfigLoadListener {
    void onLoaded(String body);

    void onError();
}
