/*
 * Runs one in-app subscription from purchase to server confirmation. init sets up an IabHelper and
 * then queries the configured sku's price and ownership into shared fields. A successful purchase
 * reaching purchaseListener goes through subscribe to doServerSubscribe, which POSTs the token and
 * order id to the members server and reports back through the SubscribeListener on the handler's
 * thread. A network failure saves the pair in default shared preferences so that
 * restoreSubscription can resend it, and a successful reply removes it. context must be set before
 * init, and instance must be set before handleActivityResult.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import quarador.android.a810dishapatani.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.util.SubscribeListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class IapSubsManager {

    private static final String TAG = "IAPSubsManager";

    /**
     * handleActivityResult dereferences this without a null check, so it must be assigned before
     * that method is called.
     */
    public static IapSubsManager instance;

    /**
     * Null until init and again after dispose; the callbacks check it so they stop once the
     * manager has been disposed.
     */
    public IabHelper helper;
    /**
     * Read from the cached config in init; a purchase is sent to the server only when its product
     * id equals this value.
     */
    public String sku;
    /**
     * Created in init with the no-argument constructor, so it is bound to the looper of the thread
     * that called init, and listener callbacks run there.
     */
    Handler handler;
    public SubscribeListener listener;
    public Context context;

    /**
     * Set true when the latest inventory query found a purchase of sku; stays false until a query
     * succeeds.
     */
    boolean superFan;
    /**
     * Copied from the sku's details after an inventory query; getLocalPrice returns the price only
     * when both this and the currency are set.
     */
    String localPrice;
    String localPriceCurrency;

    // Listener that's called when we finish querying the items and subscriptions we own
    InventoryListener inventoryListener = new InventoryListener() {

        public void onInventoryReceived(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            // When the inventory has no details for sku, the price and currency from any earlier
            // query are kept.
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if (skuDetails != null) {
                localPrice = skuDetails.price;
                localPriceCurrency = skuDetails.currency;
            }

            // Do we own the subscription?
            Purchase purchase = inventory.getPurchase(sku);
            superFan = (purchase != null);

            getLocalPrice();
        }
    };

    /**
     * Maps the purchase flow's outcome to exactly one listener call: error when disposed,
     * cancelled for -1005, error with the code for any other failure, and otherwise a server
     * subscribe.
     */
    public PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener() {
        public void onPurchaseFinished(IabResult result, Purchase purchase) {

            if (helper == null) {
                if (listener != null) {
                    listener.onSubscribeError("mHelper is null");
                }
                return;
            }

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);

                // -1005: the user cancelled the purchase
                if (result.responseCode == -1005) {

                    if (listener != null) {
                        listener.onSubscribeCancelled();
                    }

                } else {
                    if (listener != null) {
                        listener.onSubscribeError("IabResult: " + result.responseCode);
                    }
                }

                return;
            }

            // A purchase of any other product is dropped without a listener call.
            if (purchase.productId.equals(sku)) {
                String token = purchase.purchaseToken;
                String orderId = purchase.orderId;

                subscribe(token, orderId);
            }
        }
    };

    /**
     * Needs context set beforehand and ConfigManager.cachedConfig already loaded, since both are
     * dereferenced here.
     */
    public void init() {
        SysApplication.getInstance();

        sku = ConfigManager.cachedConfig.subscription.sku;

        handler = new Handler();

        helper = new IabHelper(context, context.getString(R.string.base64EncodedPublicKey));

        helper.enableDebugLogging(false);

        // Start an async setup. Once it is complete, query the subscription's details and
        // whether it is already owned.
        helper.startSetup(new SetupFinishedListener() {
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (helper == null) return;

                try {
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    List<String> additionalSkuList = new ArrayList<String>();
                    // sku is requested by name so the inventory can carry its details for the
                    // price fields, not just its ownership.
                    additionalSkuList.add(sku);
                    helper.queryInventoryAsync(null, additionalSkuList, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Only logged; the price and ownership fields then stay as they were until
                    // init runs again.
                    Log.e(TAG, "Error querying inventory. Another async operation in progress.");
                }
            }
        });

        SysApplication.getInstance();
    }

    /**
     * Nulling helper is what makes the pending setup, inventory and purchase callbacks return
     * early; calling init again builds a new helper.
     */
    public void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    /**
     * Gives "" unless both values arrived; for example a price of "1.99" with a null currency
     * still gives "".
     */
    public String getLocalPrice() {
        String ret = "";

        if (localPrice != null && localPriceCurrency != null) {
            ret = localPrice;
        }

        return ret;
    }

    /**
     * Returns true only for request code 10002 with a live helper; any other request, or a
     * disposed manager, returns false so the caller handles it.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 10002) {
            if (instance.helper != null) {
                instance.helper.handleActivityResult(requestCode, resultCode, data);
                return true;
            }
        }

        return false;
    }

    /**
     * Empty messages and a missing listener are dropped; otherwise the error is posted so it
     * reaches the listener on the handler's thread.
     */
    final void notifyError(final String message) {
        if (listener != null && !TextUtils.isEmpty(message)) {
            handler.post(new Runnable() {
                public void run() {
                    // Checked again because the listener can be cleared between posting and
                    // running.
                    if (listener != null) {
                        listener.onSubscribeError(message);
                    }
                }
            });
        }
    }

    private void doServerSubscribe(final String token, final String orderId) {
        String method = "doServerSubscribe";

        // bodyJson
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("productID", sku);
            bodyJson.put("receipt", token);
            bodyJson.put("orderID", orderId);
        } catch (JSONException e) {
            // The request is still sent, with whichever fields were put before the exception.
            Log.e(TAG, "bodyJson exception - ex: " + e);
        }

        String packageName = ApiCenter.getInstance().getAppPackageName();
        String userAccount = AccountHelper.INSTANCE.getUserAccount();
        String body = bodyJson.toString();

        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);

            // For package "a.b" this gives the base URL followed by
            // "/members/v1/apps/a.b/subscription".
            String url = ApiUrls.getBaseUrl() + "/members/v1/apps/" + packageName + "/subscription";

            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("CountryCode", context.getResources().getConfiguration().locale.getCountry())
                    .addHeader("store_package_name", context.getPackageName())
                    .url(url)
                    .method("POST", requestBody)
                    .build();

            // The HTTP client is built per call from the encoded user account.
            Call call = SysApplication.getInstance().createHttpClient(ParamCipher.encode(userAccount)).newCall(request);

            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    final String method = "doServerSubscribe";
                    Log.e(TAG, method + " - onFailure: " + e);

                    // keep the purchase so it can be sent again later
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("pref_subs_token", token);
                    editor.putString("pref_subs_order_id", orderId);
                    editor.apply();

                    // The listener sees "Timeout" for any IOException, not only for timeouts.
                    notifyError("Timeout");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String method = "doServerSubscribe";

                    try {
                        if (response.isSuccessful()) {
                            // The body is read and then discarded; only the success status matters
                            // here.
                            response.body().string();

                            // clear local cache
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            // Removing the saved pair stops restoreSubscription from sending this
                            // purchase again.
                            editor.remove("pref_subs_token");
                            editor.remove("pref_subs_order_id");
                            editor.apply();

                            if (listener != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        if (listener != null) {
                                            listener.onSubscribed();
                                        }
                                    }
                                });
                            }
                        } else {
                            Log.e(TAG, method + " - onResponse not successful: " + response.body().string());

                            // An HTTP 500 reply, for example, reaches the listener as "Server
                            // error code: 500".
                            notifyError("Server error code: " + response.code());
                        }

                        response.close();

                    } catch (Exception e) {
                        // Anything thrown while reading the body or posting the callback ends
                        // here, and the saved purchase, if any, is left as it was.
                        Log.e(TAG, method + " - onResponse - Exception: " + e);

                        notifyError(method + " - Exception1");
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, method + " - Exception: " + e);

            // Covers failures while building or enqueueing the request, before any network reply.
            notifyError(method + " - Exception2");
        }
    }

    /**
     * Resends a purchase stored after a network failure. It does nothing unless both token and
     * order id are non-empty. The subscription state is left to the server's confirmation.
     */
    public void restoreSubscription() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Missing keys read as "", so the check below also skips when nothing was saved.
        String token = pref.getString("pref_subs_token", "");
        String orderId = pref.getString("pref_subs_order_id", "");

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(orderId)) {
            subscribe(token, orderId);
        }
    }

    void subscribe(String token, String orderId) {
        // A null or empty order id is sent as "testCreditCard"; because onFailure saves the value
        // it receives, a later resend also uses "testCreditCard".
        if (TextUtils.isEmpty(orderId)) {
            orderId = "testCreditCard";
        }

        doServerSubscribe(token, orderId);
    }

}
