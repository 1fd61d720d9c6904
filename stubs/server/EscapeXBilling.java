/*
 * Part of the stand-in server (see StandInServer): buying hearts on the EscapeX form API. The
 * actions "iapList" (the packs for sale), "inAppPurchase" (credits a store purchase) and
 * "iapHistory" (the member's credited purchases).
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class EscapeXBilling {
    /** The packs for sale: product id, wording, hearts, price in US dollars. */
    static final String[][] PRODUCTS = {
            {"hearts_100", "100 Hearts", "100", "0.99"},
            {"hearts_550", "550 Hearts", "550", "4.99"},
            {"hearts_1200", "1200 Hearts", "1200", "9.99"},
    };

    private EscapeXBilling() {
    }

    static void register(EscapeXHandler handler, Store store) {
        handler.register("iapList", (member, fields) -> iapList());
        handler.register("inAppPurchase", (member, fields) -> inAppPurchase(store, member, fields));
        handler.register("iapHistory", (member, fields) -> member == null ? null : iapHistory(store, member));
    }

    /** [{"product_name", "product_wording", "product_heart", "price"}] */
    private static String iapList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] product : PRODUCTS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("product_name", product[0]);
            item.put("product_wording", product[1]);
            item.put("product_heart", Integer.parseInt(product[2]));
            item.put("price", product[3]);
            list.add(item);
        }
        return Exchange.GSON.toJson(list);
    }

    /**
     * Credits the pack's hearts for an order not credited before. Needs a member, a known
     * product and a purchase token; anything else is a plain "fail".
     */
    private static String inAppPurchase(Store store, Store.Member member, Map<String, String> fields)
            throws JSONException {
        String[] product = product(fields.get("productid"));
        String orderId = fields.get("orderid");
        String security = fields.get("security");
        if (member == null || product == null || orderId == null || orderId.isEmpty() || security == null
                || new JSONObject(security).optString("purchase_token").isEmpty()) {
            return null;
        }
        if (!store.credit(member, product[0], orderId, product[1], Integer.parseInt(product[2]),
                System.currentTimeMillis())) {
            return null;
        }
        return "{\"response\":true,\"current_heart\":" + member.hearts + "}";
    }

    /** [{"wording", "heart", "rowversion" (UTC, "yyyy-MM-dd HH:mm:ss")}], newest first. */
    private static String iapHistory(Store store, Store.Member member) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Credit credit : store.credits(member.id)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("wording", credit.wording);
            row.put("heart", credit.hearts);
            row.put("rowversion", format.format(new Date(credit.time)));
            rows.add(row);
        }
        return Exchange.GSON.toJson(rows);
    }

    private static String[] product(String productId) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(productId)) {
                return product;
            }
        }
        return null;
    }
}
