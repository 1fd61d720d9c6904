/*
 * Turns one purchase reported by the billing service into a PaymentResult. The constructor parses
 * the purchase JSON for the order id, product id and token, and keeps the raw JSON, item type and
 * signature beside them. A missing key becomes an empty string; only text that is not a JSON
 * object throws.
 */
package mobi.quarador.music.standard.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it. It is the PaymentResult the server credits:
 * productId is the sku, purchaseToken the token.
 */
public class Purchase extends PaymentResult {
    /** IabHelper.ITEM_TYPE_INAPP or IabHelper.ITEM_TYPE_SUBS. */
    String itemType;
    String originalJson;
    String signature;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        productId = o.optString("productId");
        // The "token" key wins, and "purchaseToken" is read only when "token" is absent.
        purchaseToken = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
