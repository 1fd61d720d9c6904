/*
 * Stand-in for the Play Store side of in-app billing on this device, which cannot run here.
 * It lists every product it is asked about at one price, keeps the purchases the user owns,
 * and its purchase screen (PurchaseActivity) answers as a user who cancels. Only a test's own
 * call to payNext() makes the next purchase pay. There is no Play key here, so purchases carry
 * an empty signature. Each app instance (each test's device) has its own Play side.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public final class InAppBillingService implements IInAppBillingService {
    static final int OK = 0;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;
    static final int BILLING_UNAVAILABLE = 3;

    /** What every listed product costs. */
    static final String PRICE = "$0.99";
    static final long PRICE_MICROS = 990000L;
    static final String CURRENCY = "USD";

    private static final Map<Application, InAppBillingService> DEVICES = new WeakHashMap<>();

    private final Context context;
    /** The purchases the user owns, by token: {item type, purchase data}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private final Set<String> withdrawn = new HashSet<>();
    private boolean payNext;
    private int orders;

    private InAppBillingService(Context context) {
        this.context = context;
    }

    /** The Play side of the device the app runs on. */
    static synchronized InAppBillingService device() {
        Application app = ActivityThread.currentApplication();
        InAppBillingService service = DEVICES.get(app);
        if (service == null) {
            service = new InAppBillingService(app);
            DEVICES.put(app, service);
        }
        return service;
    }

    /** For tests: the user pays for the next purchase instead of cancelling it. */
    public static void payNext() {
        synchronized (InAppBillingService.class) {
            device().payNext = true;
        }
    }

    /** For tests: Play stops listing this product, as when it is taken out of the catalogue. */
    public static void withdraw(String sku) {
        synchronized (InAppBillingService.class) {
            device().withdrawn.add(sku);
        }
    }

    /** For tests: the product ids the user owns. */
    public static ArrayList<String> ownedSkus() {
        synchronized (InAppBillingService.class) {
            ArrayList<String> skus = new ArrayList<>();
            for (String[] purchase : device().owned.values()) {
                skus.add(sku(purchase[1]));
            }
            return skus;
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Checks only the item type and ignores apiVersion, whereas Play also answers
        // BILLING_UNAVAILABLE for an API version it does not support.
        return "inapp".equals(type) || "subs".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (withdrawn.contains(sku)) {
                    continue;
                }
                // Title and description are always empty, whereas Play fills them from the store
                // listing.
                details.add(json("productId", sku, "type", type, "price", PRICE,
                        "price_amount_micros", PRICE_MICROS, "price_currency_code", CURRENCY,
                        "title", "", "description", ""));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        synchronized (InAppBillingService.class) {
            if (withdrawn.contains(sku)) {
                bundle.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                return bundle;
            }
            for (String[] purchase : owned.values()) {
                if (sku.equals(sku(purchase[1]))) {
                    bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return bundle;
                }
            }
        }
        Intent screen = new Intent(context, PurchaseActivity.class).putExtra("sku", sku).putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The continuation token is ignored and none is returned, so every owned purchase of the
        // type comes back in one answer, whereas Play may split a long list across calls.
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            for (String[] purchase : owned.values()) {
                if (purchase[0].equals(type)) {
                    skus.add(sku(purchase[1]));
                    data.add(purchase[1]);
                    signatures.add("");
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (InAppBillingService.class) {
            String[] purchase = owned.get(purchaseToken);
            if (purchase == null || !purchase[0].equals("inapp")) {
                return ITEM_NOT_OWNED;
            }
            owned.remove(purchaseToken);
            return OK;
        }
    }

    /**
     * The user's answer on the purchase screen: the purchase data of a paid purchase, now owned,
     * or null when the user cancels.
     */
    String answer(String sku, String type, String developerPayload) {
        synchronized (InAppBillingService.class) {
            if (!payNext) {
                return null;
            }
            payNext = false;
            String token = UUID.randomUUID().toString();
            String data = json("orderId", "GPA.STANDIN-" + (++orders), "packageName", context.getPackageName(),
                    "productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                    "developerPayload", developerPayload, "purchaseToken", token,
                    "autoRenewing", "subs".equals(type));
            owned.put(token, new String[] {type, data});
            return data;
        }
    }

    private static String sku(String purchaseData) {
        try {
            return new JSONObject(purchaseData).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object of the given keys and values, in that order. */
    private static String json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map).toString();
    }
}
