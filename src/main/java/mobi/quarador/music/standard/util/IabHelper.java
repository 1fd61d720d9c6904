/*
 * Wraps the Play billing service, API version 3. startSetup binds the service and sets setupDone;
 * every other public operation first checks that the helper is not disposed and is set up, and
 * throws IllegalStateException otherwise. Async work is guarded by one flag pair, which
 * flagStartAsync sets and flagEndAsync clears. A purchase keeps requestCode, purchaseListener and
 * purchasingItemType in fields between launchPurchaseFlow and handleActivityResult. Owned
 * purchases from both queries and purchase results are checked with Security.verifyPurchase
 * against signatureBase64.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (In-app Billing API 3): setup, inventory, purchase and
 * consume. Inventory queries and consumes run on a worker thread and report on the thread that
 * started them; a purchase reports from handleActivityResult, which the hosting activity must
 * call. One async operation runs at a time. Every purchase must pass the signature check
 * against the key given to the constructor.
 */
public class IabHelper {
    /**
     * Response codes sent by the service; 0 is success, and only 0 and 3 are named here.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own codes, all at or below -1000, so they never overlap the service's codes.
     * getResponseDesc finds their text at index -1000 - code, so -1003 maps to index 3.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item types passed to every service call and stored in each Purchase.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** The request code of the two-argument purchase flow. */
    static final int REQUEST_CODE_INAPP = 10001;

    private static final String TAG = "IabHelper";

    boolean debugLog;
    /**
     * Becomes true only after the service reports API 3 support for inapp items. dispose sets it
     * back to false.
     */
    boolean setupDone;
    /**
     * Once true it never resets. checkNotDisposed throws from then on, and the connection callback
     * and worker threads read it to drop late results.
     */
    boolean disposed;
    /**
     * Decided once during setup. It gates subscription purchases and the subscription half of
     * queryInventory.
     */
    boolean subscriptionsSupported;
    /**
     * Read and written only inside the synchronized flagStartAsync and flagEndAsync, so the main
     * thread and worker threads see the same value.
     */
    boolean asyncInProgress;
    String asyncOperation = "";
    /**
     * Holds the application context. It is null after dispose.
     */
    Context context;
    /**
     * Null until the connection arrives, and null again after a disconnect or dispose.
     */
    IInAppBillingService service;
    ServiceConnection serviceConn;
    /**
     * Request code of the purchase in progress. handleActivityResult ignores results that carry
     * any other code.
     */
    int requestCode;
    String purchasingItemType;
    String signatureBase64;
    PurchaseFinishedListener purchaseListener;

    /** Thrown when an async operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        /**
         * Checked exception, so callers of every async method must catch or declare it.
         */
        private static final long serialVersionUID = 1L;

        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's Play public key; purchases are checked against it
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the helper does not hold the passed activity.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds to the billing service and checks that it supports API 3. The listener, which may be
     * null, hears the outcome on the main thread.
     */
    public void startSetup(final SetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // ServiceConnection callbacks arrive on the main thread, which is why the setup listener
        // hears its result there. A disconnect only clears service; setupDone stays true.
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is never
                // called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // The inapp check decides setup. A non-OK code is passed to the listener, and
                    // setupDone stays false.
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        notifySetup(listener, new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Missing subscription support does not fail setup; it only leaves
                    // subscriptionsSupported false.
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                    // setupDone is set before the listener is notified, so the listener can start
                    // operations at once.
                    setupDone = true;
                } catch (RemoteException e) {
                    notifySetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on newer
        // Android versions, and limits the bind to the Play Store app.
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false, code 3 is reported immediately. Otherwise the result
        // comes later from onServiceConnected.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    private static void notifySetup(SetupFinishedListener listener, IabResult result) {
        if (listener != null) {
            listener.onSetupFinished(result);
        }
    }

    /** Unbinds from the service; the helper cannot be used afterwards. */
    public void dispose() {
        setupDone = false;
        // serviceConn is nulled below, so a second dispose does not unbind again.
        if (serviceConn != null && context != null) {
            context.unbindService(serviceConn);
        }
        disposed = true;
        context = null;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Buys a consumable item with request code 10001. */
    public void launchPurchaseFlow(Activity act, String sku, PurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // The activity must hand results with request code 10001 to handleActivityResult.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, REQUEST_CODE_INAPP, listener, extraData);
    }

    /**
     * Opens the store's purchase screen for the sku. Its answer comes to the activity's
     * onActivityResult with requestCode, which must hand it to handleActivityResult; the
     * listener hears it from there. Failures before the screen opens go to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   PurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The async flag is set before any further checks, so every early exit below must call
        // flagEndAsync itself, as each branch does.
        flagStartAsync("launchPurchaseFlow");

        if (itemType.equals(ITEM_TYPE_SUBS) && !subscriptionsSupported) {
            flagEndAsync();
            notifyPurchase(listener, new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        try {
            // extraData is sent as the developer payload of the purchase.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            // A bundle with no RESPONSE_CODE counts as OK.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "Unable to buy item, Error response: " + getResponseDesc(response));
                flagEndAsync();
                notifyPurchase(listener, new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // These fields are set only once a buy intent exists. The async flag stays set until
            // handleActivityResult clears it, so if the activity never forwards the result, every
            // later async call throws IabAsyncInProgressException.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "SendIntentException while launching purchase flow for sku " + sku);
            flagEndAsync();
            notifyPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException while launching purchase flow for sku " + sku);
            flagEndAsync();
            notifyPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    private static void notifyPurchase(PurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        if (listener != null) {
            listener.onPurchaseFinished(result, purchase);
        }
    }

    /**
     * Takes the purchase screen's answer. Returns false when the request code is not the one of
     * the running purchase flow. A paid purchase reaches the listener only if its signature
     * passes the check; a cancel reaches it as -1005.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checking the code first lets unrelated activity results pass through without touching
        // any state. False tells the activity to handle the result itself.
        if (requestCode != this.requestCode) {
            return false;
        }
        // A matching result that arrives after dispose throws here instead of returning false.
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The flag is cleared before the result is examined, so every branch below ends the async
        // operation.
        flagEndAsync();

        if (data == null) {
            notifyPurchase(purchaseListener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A result with no extras counts as response code OK.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Success needs both the activity result RESULT_OK and service code 0.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                notifyPurchase(purchaseListener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                notifyPurchase(purchaseListener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // When the signature check fails, the listener still receives the parsed purchase,
            // with -1003, so callers must check the result before using the purchase.
            if (!Security.verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                Log.e(TAG, "Purchase signature verification FAILED for sku " + purchase.productId);
                notifyPurchase(purchaseListener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.productId), purchase);
                return true;
            }
            notifyPurchase(purchaseListener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a non-zero service code passes that code through, for example 7,
            // "Item Already Owned".
            notifyPurchase(purchaseListener, new IabResult(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            notifyPurchase(purchaseListener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            notifyPurchase(purchaseListener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The owned purchases (all must pass the signature check) and the listings of the owned and
     * the given skus, both item types.
     */
    Inventory queryInventory(List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        // Runs in a fixed order: inapp purchases, inapp details, then both subscription steps only
        // when subscriptions are supported. The first non-OK code aborts with an IabException
        // carrying that code. A signature failure (-1003) aborts the whole query even though the
        // valid purchases were already added.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        try {
            Inventory inv = new Inventory();
            int r = queryPurchases(inv, ITEM_TYPE_INAPP);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            r = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying prices of items).");
            }
            if (subscriptionsSupported) {
                r = queryPurchases(inv, ITEM_TYPE_SUBS);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
                }
                r = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
                }
            }
            return inv;
        } catch (RemoteException e) {
            // A RemoteException becomes -1001 and a JSONException becomes -1002, with the cause
            // kept.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /** Queries the inventory on a worker thread; the listener hears it on the calling thread. */
    public void queryInventoryAsync(final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final InventoryListener listener) throws IabAsyncInProgressException {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one. Callbacks are posted back to that thread.
        final Handler handler = new Handler();
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(moreItemSkus, moreSubsSkus);
                } catch (IabException ex) {
                    // On failure inv stays null, so the listener receives the error result with a
                    // null inventory.
                    result = ex.result;
                }
                // The flag is cleared before the callback is posted, so the listener can start
                // another operation right away.
                flagEndAsync();
                final IabResult resultF = result;
                final Inventory invF = inv;
                // If dispose ran while the query was in progress, the result is dropped and no
                // callback is made.
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInventoryReceived(resultF, invF);
                        }
                    });
                }
            }
        }).start();
    }

    /** Consumes an owned consumable so it can be bought again. */
    void consume(Purchase itemInfo) throws IabException {
        checkNotDisposed();
        checkSetupDone("consume");
        // Only inapp items can be consumed; subscriptions fail with -1010.
        if (!itemInfo.itemType.equals(ITEM_TYPE_INAPP)) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + itemInfo.itemType + "' can't be consumed.");
        }
        try {
            String token = itemInfo.purchaseToken;
            // A null or empty token fails with -1007 before the service is called.
            if (token == null || token.equals("")) {
                throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + itemInfo.productId + " " + itemInfo);
            }
            int response = service.consumePurchase(3, context.getPackageName(), token);
            // Any non-OK service code, for example 8, "Item not owned", is thrown as is.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + itemInfo.productId);
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + itemInfo, e);
        }
    }

    /** Consumes on a worker thread; the listener hears it on the calling thread. */
    public void consumeAsync(final Purchase purchase, final PurchaseListener listener) throws IabAsyncInProgressException {
        // Follows the same thread and flag pattern as queryInventoryAsync.
        final Handler handler = new Handler();
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.productId);
                try {
                    consume(purchase);
                } catch (IabException ex) {
                    result = ex.result;
                }
                flagEndAsync();
                final IabResult resultF = result;
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This listener takes (purchase, result), the reverse of
                            // PurchaseFinishedListener's (result, purchase).
                            listener.onPurchaseFinished(purchase, resultF);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The text of a response code: the service's codes 0..8 and the helper's own codes -1000
     * and below.
     */
    public static String getResponseDesc(int code) {
        // Service codes 0 to 8 index iabMsgs directly. Helper codes use index -1000 - code, so
        // -1005 gives index 5, "-1005:User cancelled".
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < iabhelperMsgs.length) {
                return iabhelperMsgs[index];
            }
            // Codes below -1010 fall past the end of iabhelperMsgs and get this generic text.
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            // Codes from 9 up, and from -1 to -999, are unknown.
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    static int getResponseCodeFromBundle(Bundle b) {
        // A missing key means OK. Integer and Long values are both accepted, with a Long narrowed
        // by the cast; any other type throws RuntimeException.
        Object o = b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
    }

    static int getResponseCodeFromIntent(Intent i) {
        Bundle extras = i.getExtras();
        return extras == null ? BILLING_RESPONSE_RESULT_OK : getResponseCodeFromBundle(extras);
    }

    /**
     * Synchronized because flagEndAsync runs on worker threads while flagStartAsync runs on the
     * caller's thread.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** Adds the owned purchases of the type; any that fails the signature check fails the query. */
    int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        boolean verificationFailed = false;
        String continueToken = null;
        // Pages through the results with the continuation token until the token is null or empty.
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A non-OK page stops the query, but purchases from earlier pages stay in inv.
                return response;
            }
            // All three lists must be present, although only the data and signature lists are
            // read. They are paired by index.
            if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return IABHELPER_BAD_RESPONSE;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (Security.verifyPurchase(signatureBase64, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    Log.w(TAG, "Purchase signature verification **FAILED**. Not adding item.");
                    // A failed entry is skipped but remembered, so the query still reads every
                    // page before it returns -1003.
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    /** Adds the listings of the owned skus of the type and of moreSkus. */
    int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Owned skus come first, then moreSkus without duplicates; for example, owned [a] and
        // moreSkus [a, b] give [a, b].
        ArrayList<String> skuList = new ArrayList<>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With nothing to ask about, the service call is skipped and the result is OK.
        if (skuList.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), itemType, querySkus);
        if (!skuDetails.containsKey("DETAILS_LIST")) {
            int response = getResponseCodeFromBundle(skuDetails);
            // Without DETAILS_LIST, a non-OK code is returned as is; a bundle that claims OK
            // becomes -1002.
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String thisResponse : skuDetails.getStringArrayList("DETAILS_LIST")) {
            inv.addSkuDetails(new SkuDetails(itemType, thisResponse));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }
}
