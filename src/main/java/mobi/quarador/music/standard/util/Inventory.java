/*
 * Holds two sku-keyed maps, filled through the package-level add methods and read through the
 * public getters. getAllOwnedSkus filters the owned purchases by item type.
 */
package mobi.quarador.music.standard.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's listings of the queried products and the purchases the user owns, by sku.
 */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<>();
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    /** Null when the store has no listing for the sku. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /** Null when the user does not own the sku. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (Purchase p : purchaseMap.values()) {
            // Item types must match exactly. The result follows HashMap iteration order, not the
            // order of purchase.
            if (p.itemType.equals(itemType)) {
                result.add(p.productId);
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        // A second listing for the same sku replaces the first.
        skuMap.put(d.sku, d);
    }

    void addPurchase(Purchase p) {
        // Keyed by productId, so a later purchase of the same product replaces the earlier one.
        purchaseMap.put(p.productId, p);
    }
}
