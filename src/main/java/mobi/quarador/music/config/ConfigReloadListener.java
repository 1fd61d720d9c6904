/*
 * Forwards the two outcomes differently: a body goes straight to the handler's listener, while an
 * error goes to handler.onError, so the handler deals with a failure itself.
 */
package mobi.quarador.music.config;

/**
 * Gets the result of the refresh started by a ConfigLoadHandler and hands it on to that handler's
 * listener.
 */
final class ConfigReloadListener implements ConfigLoadListener {
    final ConfigLoadHandler handler;

    ConfigReloadListener(ConfigLoadHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onLoaded(String body) {
        // handler.listener is read at call time; a null listener drops the body.
        if (handler.listener != null) {
            handler.listener.onLoaded(body);
        }
    }

    @Override
    public final void onError() {
        handler.onError();
    }
}
