/*
 * Carries no result, so success and failure look the same here.
 */
package mobi.quarador.music.escapexAPI.callback;

/**
 * Called once a subscribe request has ended.
 */
public interface CompletionCallback {
    void onCallback();
}
