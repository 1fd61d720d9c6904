/*
 * Requests the in-app product list and turns the response into Product objects. The key and value
 * of each request parameter are passed through ParamCipher.encrypt. The response handler accepts
 * only a trimmed body framed as a JSON array. It keeps items with a non-empty name and a positive
 * heart count, then calls onProductsLoaded. Empty bodies, non-array bodies, JSON errors and
 * transport failures all end in onFailed.
 */
package mobi.quarador.music.standard.util.tasks;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.ApiCallback;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.escapexAPI.PurchaseProductListCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.model.Product;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.listener.ProductListListener;

/**
 * Sends the product-list request from the constructor. The listener, which may be null, gets
 * onProductsLoaded or onFailed.
 */
public final class PurchaseListLoader {
    private final String tag;
    ProductListListener callback;
    List<Product> products;

    public PurchaseListLoader(ProductListListener productListListener) {
        tag = "GetPurchaseList";
        products = new ArrayList<>();
        callback = productListListener;
        products.clear();
        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                JSONException e;
                int i = 0;
                String response = (String) result;
                if (TextUtils.isEmpty(response)) {
                    if (callback != null)
                        callback.onFailed();
                    return;
                }
                try {
                    String trimmed = response.trim();
                    // A body such as an object or plain text fails this check and reports failure
                    // without being parsed.
                    if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                        JSONArray array = new JSONArray(trimmed);
                        int length = array.length();
                        while (i < length) {
                            JSONObject item = array.getJSONObject(i);
                            String wording = item.isNull("product_wording") ? "" : item.getString("product_wording");
                            // For example, price 4.99 gives "USD $4.99", and a null price gives
                            // "USD $0".
                            String price = "USD $" + (item.isNull("price") ? "0" : item.getString("price"));
                            String name = item.isNull("product_name") ? "" : item.getString("product_name");
                            int heart = item.isNull("product_heart") ? 0 : item.getInt("product_heart");
                            // An item with no name, or with a heart count of 0 or below (for
                            // example -1), is dropped silently.
                            if (!TextUtils.isEmpty(name) && heart > 0) {
                                products.add(new Product(wording, price, name, heart));
                            }
                            i++;
                        }
                        // An array with no usable items still reports success, with an empty list.
                        if (callback != null) {
                            callback.onProductsLoaded(products);
                            return;
                        }
                        return;
                    } else if (callback != null) {
                        callback.onFailed();
                        return;
                    } else {
                        return;
                    }
                } catch (JSONException ex) {
                    e = ex;
                }
                // Only a JSONException reaches this point, because every other path returns. For
                // example, a non-object array element makes getJSONObject throw, and the items
                // collected so far are not delivered.
                Log.e("GetPurchaseList", "GetAppProductTask - JSONException:" + e);
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(Object result) {
                Log.e("GetPurchaseList", "GetAppProductTask - onFail");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        try {
            // If encryption throws here, params may be partly filled, but the request below is
            // still sent.
            params.put(ParamCipher.encrypt("account"), ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            params.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getPackageName()));
        } catch (Exception e) {
            Log.e("EscapexAPI", "getPurchaseProductList - ex: " + e);
        }
        // The URL path uses SysApplication's package name, while the encrypted body uses
        // ApiCenter's. apiCallback is wrapped for the asynchronous enqueue.
        EscapeXApi.getClient().iapList(SysApplication.getInstance().getPackageName(), params).enqueue(new PurchaseProductListCallback(apiCallback));
    }
}
