/*
 * Same shape as PurchaseFinishedListener, but the purchase comes before the result.
 */
package mobi.quarador.music.standard.util;

public interface PurchaseListener {

    public abstract void onPurchaseFinished(Purchase purchase, IabResult result);
}
