/*
 * A single callback that receives a purchase's outcome as an IAPStatus value.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * Hears how a purchase asked of IapManager ended.
 */
public interface IapListener {
    void onIapStatus(IAPStatus status);
}
