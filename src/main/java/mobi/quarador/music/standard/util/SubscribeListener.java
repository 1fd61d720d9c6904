/*
 * Callbacks for the end of a subscription purchase, one method per outcome. Only the error case
 * carries text, a message describing the failure.
 */
package mobi.quarador.music.standard.util;

/**
 * Hears how a subscription purchase ended: confirmed by the server, cancelled by the user, or
 * failed with a message.
 */
public interface SubscribeListener {
    void onSubscribed();

    void onSubscribeCancelled();

    void onSubscribeError(String error);
}
