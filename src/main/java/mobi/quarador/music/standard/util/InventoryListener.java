/*
 * Callback receiving an inventory query's result together with the inventory it returned.
 */
package mobi.quarador.music.standard.util;

public interface InventoryListener {

    public abstract void onInventoryReceived(IabResult result, Inventory inventory);
}
