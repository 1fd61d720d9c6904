/*
 * ApiCenter.refreshToken adapts a ResultCallback to this interface.
 */
package mobi.quarador.music.api;

/**
 * Result of a ticket renewal: the new ticket, or what went wrong.
 */
public interface TokenRefreshCallback {
    void onSuccess(String token);

    void onFailure(Throwable error);
}
