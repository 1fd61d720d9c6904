/*
 * Forwards the refresh result, reading handler.listener at call time, so the listener set when the
 * result arrives is the one told.
 */
package mobi.quarador.music.config;

/**
 * Gets the result of the refresh started by an AdConfigLoadHandler and hands it on to that
 * handler's listener.
 */
final class AdConfigReloadListener implements AdConfigLoadListener {
    final AdConfigLoadHandler handler;

    AdConfigReloadListener(AdConfigLoadHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onAdConfigLoaded(String body) {
        // With no listener set, the body is dropped.
        if (handler.listener != null) {
            handler.listener.onAdConfigLoaded(body);
        }
    }
}
