/*
 * Three outcomes: found with an id, not found, or failed.
 */
package mobi.quarador.music.escapexAPI.callback;

/**
 * Result of the profile request, with the user id on success.
 */
public interface ProfileCallback {
    void onSuccess(long userId);

    void onNotFound();

    void onFailure();
}
