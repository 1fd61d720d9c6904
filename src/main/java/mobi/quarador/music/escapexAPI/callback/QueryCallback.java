/*
 * Neither method carries the balance, only whether it was read.
 */
package mobi.quarador.music.escapexAPI.callback;

/**
 * Result of the balance query: onSuccess for a balance of zero or more.
 */
public interface QueryCallback {
    void onSuccess();

    void onFailure();
}
