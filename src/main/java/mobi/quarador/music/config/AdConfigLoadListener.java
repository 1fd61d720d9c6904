/*
 * AdConfigMergeCallback and AdConfigReloadListener both report through this interface.
 */
package mobi.quarador.music.config;

/**
 * Hears that the ad config was loaded: the body, or null when nothing new came.
 */
public interface AdConfigLoadListener {
    void onAdConfigLoaded(String body);
}
