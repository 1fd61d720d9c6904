/*
 * Wraps an optional listener: onLoaded updates and saves the cache before the listener hears
 * anything, while onError only notifies.
 */
package mobi.quarador.music.config;

/**
 * Merges a fetched ad config into AdConfigManager.cachedConfig and saves it. A failed request or
 * a 304 changes nothing and is reported as onAdConfigLoaded(null).
 */
final class AdConfigMergeCallback implements AdConfigCallback {
    final AdConfigManager manager;
    final AdConfigLoadListener listener;

    AdConfigMergeCallback(AdConfigManager manager, AdConfigLoadListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onLoaded(String body) {
        // mergeConfig gets the new body and the current cache, and its result becomes the cache,
        // so the save that follows writes the merged config rather than the raw body.
        AdConfigManager.cachedConfig = manager.mergeConfig(body, AdConfigManager.cachedConfig);
        AdConfigManager.saveConfig(manager);
        if (listener != null) {
            // The listener is given the raw body, not the merged config.
            listener.onAdConfigLoaded(body);
        }
    }

    @Override
    public final void onError() {
        if (listener != null) {
            listener.onAdConfigLoaded(null);
        }
    }
}
