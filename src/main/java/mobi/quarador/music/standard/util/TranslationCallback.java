/*
 * Tells the caller that a requested translation was stored on its message, or that none could be
 * had; neither method carries data.
 */
package mobi.quarador.music.standard.util;

/**
 * Told when a requested translation has been stored on its message, or could not be had.
 */
public interface TranslationCallback {
    void onSuccess();

    void onFailure();
}
