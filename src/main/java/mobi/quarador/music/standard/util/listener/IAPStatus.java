/*
 * The three outcomes of one purchase, delivered to IapListener.onIapStatus.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * How a purchase asked of IapManager ended.
 */
public enum IAPStatus {
    onSuccess,
    onCancel,
    onFail
}
