/*
 * Callback receiving a purchase flow's result followed by its purchase.
 */
package mobi.quarador.music.standard.util;

public interface PurchaseFinishedListener {

    public abstract void onPurchaseFinished(IabResult result, Purchase purchase);
}
