/*
 * Parses one product listing from the billing service's JSON. The constructor reads the product
 * id, price text, currency code and title, and keeps the raw JSON and item type for toString. A
 * missing key becomes an empty string; only text that is not a JSON object throws.
 */
package mobi.quarador.music.standard.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing: its localized price with the currency code, and its title.
 */
public class SkuDetails {
    String itemType;
    String sku;
    public String price;
    public String currency;
    public String title;
    String json;

    SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        // The sku is taken from the "productId" key.
        sku = o.optString("productId");
        price = o.optString("price");
        currency = o.optString("price_currency_code");
        title = o.optString("title");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
