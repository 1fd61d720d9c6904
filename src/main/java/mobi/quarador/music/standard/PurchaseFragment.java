/*
 * Shows the credit products for sale and runs the in-app billing flow for them through a static
 * IabHelper. On create, products come from the application's cache or from PurchaseListLoader, and
 * either way startSetup then connects the helper, queries the inventory for those product ids,
 * drops products with no store details, fills in prices and titles, and consumes purchases still
 * owned. A row tap marks the product as purchasing and launches the purchase flow; a successful
 * purchase is consumed, the credit is posted through EscapeXApi, and user properties and events
 * are tracked. setupDone holds purchases back until the inventory query finishes, and most
 * failures report through showError.
 */
package mobi.quarador.music.standard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.quarador.music.aggregate.PermissionCallbacks;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PermissionUtil;
import mobi.quarador.music.escapexAPI.ApiCallback;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.Product;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.IabHelper;
import mobi.quarador.music.standard.util.IabResult;
import mobi.quarador.music.standard.util.Inventory;
import mobi.quarador.music.standard.util.InventoryListener;
import mobi.quarador.music.standard.util.Purchase;
import mobi.quarador.music.standard.util.PurchaseFinishedListener;
import mobi.quarador.music.standard.util.PurchaseListener;
import mobi.quarador.music.standard.util.SetupFinishedListener;
import mobi.quarador.music.standard.util.SkuDetails;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.cache.ConfigCache;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.ProductListListener;
import mobi.quarador.music.standard.util.tasks.PurchaseListLoader;

public final class PurchaseFragment extends Fragment implements AdapterView.OnItemClickListener, PermissionCallbacks {
    /**
     * Static, so it outlives this instance; onDestroy disposes and nulls it, and the billing
     * callbacks and onActivityResult check isHelperMissing before using it.
     */
    static IabHelper iabHelper;
    /**
     * Handed by reference to the adapter, so it is only cleared, refilled or pruned in place and
     * never replaced.
     */
    List<Product> products = new ArrayList<>(); // list of products for sale
    PurchaseAdapter adapter;
    /**
     * Set on a row tap and read by checkGetAccount, which takes no arguments; it indexes products
     * as they stand at the tap.
     */
    private int selectedPosition;
    /**
     * Product of the purchase in progress; showError tracks a failure only once this is set, and
     * reportPurchaseSuccess reads its id.
     */
    private Product selectedProduct;
    ProgressDialog progressDialog;
    /**
     * False from startSetup until the inventory query succeeds or there are no product ids; while
     * false a tap only shows the connecting toast.
     */
    boolean setupDone;
    SharedPreferences preferences;
    private boolean created;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.created = true;

        preferences = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance());

        // A non-empty cached list skips the load and goes straight to billing setup; otherwise the
        // progress dialog shows and PurchaseListLoader reports to productListListener, which then
        // calls startSetup.
        List<Product> list = SysApplication.getInstance().cachedProducts;
        if (list != null && list.size() > 0) {
            products.clear();
            products.addAll(list);
            startSetup();
        } else {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.show();
            new PurchaseListLoader(productListListener);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.purchase_fragment, container, false);

        ListView list = (ListView) parent.findViewById(R.id.purchase_main_list);
        list.setDivider(null);
        list.setOnItemClickListener(this);

        // The adapter gets the products list itself, so later changes to it need only
        // notifyDataSetChanged.
        adapter = new PurchaseAdapter(this, getActivity(), products);
        list.setAdapter(adapter);

        return parent;
    }

    @Override
    public final void onResume() {
        super.onResume();
        SysApplication.getInstance().tracker.track("StarPV");
        ConfigCache.getInstance().values.put(1, 0);
        // Clears any purchasing flag left on a row when the fragment resumes, so every row shows
        // its price again.
        boolean changed = false;
        for (Product product : products) {
            if (product.purchasing) {
                product.purchasing = false;
                changed = true;
            }
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder("onActivityResult(): requestCode ==").append(requestCode).append(", resultCode ==").append(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Without a helper there is nothing to pass the result to; isHelperMissing has already
        // recorded EX-1005.
        if (isHelperMissing()) {
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Nulling the static helper after dispose makes any late billing callback stop at
        // isHelperMissing.
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }

            dismissDialog(progressDialog);
            progressDialog = null;
        } catch (Exception ex) {
            Log.e("PurchaseFragment", "onDestroy - Exception - ex: " + ex);
        }
    }

    // Empty checkpoint hook called from the billing callbacks.
    static void trace() {
    }

    /**
     * Runs after consumeAsync, whether started from the inventory query or from a finished
     * purchase. Only a successful consume posts the credit through EscapeXApi, and both of its
     * outcomes are posted to the main looper so dialog, toast and tracking calls run on the UI
     * thread.
     */
    PurchaseListener consumeListener = new PurchaseListener() {
        @Override
        public final void onPurchaseFinished(Purchase purchase, IabResult result) {
            new StringBuilder("mConsumeFinishedListener = Consumption finished. Purchase: ").append(purchase).append(", result: ").append(result);
            trace();

            if (isHelperMissing()) {
                return;
            }

            if (result.isSuccess()) {
                trace();
                EscapeXApi.purchaseCredit(purchase, new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                reportPurchaseSuccess();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Object result) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showCreditFailure(result);
                            }
                        });
                    }
                });
            } else {
                // handle error
                int responseCode = result.responseCode;
                // The response code is appended to the shown error code, e.g. code 6 gives an
                // alert with EX-1010-6.
                showError(true, R.string.err_iap_consume_fail, "EX-1010-" + responseCode, "consumeFinishedListener: " + responseCode);
            }
            trace();
        }
    };

    // Called once the purchased credit has been stored
    private void reportPurchaseSuccess() {
        // Reads the values the purchase flow last saved in preferences, using "0" or "" for
        // missing keys, sets them as user properties and flushes them before tracking IAPSuccess
        // with the selected product id.
        AmplitudeTracker.getInstance();
        AmplitudeTracker.setUserProperty("Gmail account", AccountHelper.INSTANCE.getUserAccount());
        AmplitudeTracker.getInstance();
        AmplitudeTracker.setUserProperty("IAPValue", preferences.getString("purchase_charge", "0"));
        AmplitudeTracker.getInstance();
        AmplitudeTracker.setUserProperty("r_price", preferences.getString("purchase_charge", "0"));
        AmplitudeTracker.getInstance();
        AmplitudeTracker.setUserProperty("r_productId", preferences.getString("r_productId", ""));

        AmplitudeTracker.getInstance();
        AmplitudeTracker.setUserProperty("AddingHearts_iap", preferences.getString("purchase_text", "0"));

        AmplitudeTracker.getInstance();
        AmplitudeTracker.setUserProperty("iifp_status", "Y");

        AmplitudeTracker.getInstance();
        AmplitudeTracker.flushUserProperties();

        SysApplication.getInstance().tracker.track("IAPSuccess", new Property().put("product_id", selectedProduct.productId));

        // query for updated account
        EscapeXApi.queryAccount(null);

        // Closes the non-cancelable dialog opened when the purchase started.
        dismissDialog(progressDialog);
    }

    private void showCreditFailure(Object o) {
        // A failure result that is not a String gives an empty message, so the code reads just
        // "EX-1009 ".
        String msg = o instanceof String ? (String) o : "";
        showError(true, R.string.err_iap_get_hearts_fail, "EX-1009 " + msg, "doPurchaseCreditFail: " + msg);
    }

    void startSetup() {
        // Cleared first so taps made while a new helper sets up only show the connecting toast.
        setupDone = false;

        // Replaces the static helper with one built from the public key resource; its setup must
        // finish before any inventory query or purchase.
        iabHelper = new IabHelper(getActivity(), getString(R.string.base64EncodedPublicKey));

        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(true);

        iabHelper.startSetup(new SetupFinishedListener() {
            @Override
            public final void onSetupFinished(IabResult result) {
                trace();
                // A failed setup returns before the inventory query, so setupDone stays false and
                // purchases stay blocked.
                if (!result.isSuccess()) {
                    int responseCode = result.responseCode;
                    showError(true, R.string.err_iap_setup_fail, "EX-1001-" + responseCode, "startSetup: " + responseCode);
                    return;
                }
                if (isHelperMissing()) {
                    return;
                }

                // IAP is fully set up. Now, let's get an inventory of stuff we own.
                trace();
                try {
                    List<String> productIds = new ArrayList<>();
                    for (Product product : products) {
                        String productId = product.productId;
                        productIds.add(productId);
                    }
                    // With no product ids nothing is queried and purchases are allowed at once;
                    // otherwise setupDone waits for inventoryListener.
                    if (productIds.size() > 0) {
                        iabHelper.queryInventoryAsync(productIds, null, inventoryListener);
                    } else {
                        setupDone = true;
                    }
                } catch (Exception e) {
                    Log.e("PurchaseFragment", "initIab(): Exception: " + e);
                    showError(false, R.string.err_iap_exception, "EX-1002", "initIAP - exception: " + e);
                }
            }
        });
    }

    /**
     * Merges store data into the product list once the inventory query ends, and is the point
     * where setup is marked done and the loading dialog closes.
     */
    InventoryListener inventoryListener = new InventoryListener() {
        @Override
        public final void onInventoryReceived(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (isHelperMissing()) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query returns before setupDone is set, so the list keeps its unpriced
                // entries and taps keep showing the connecting toast.
                int responseCode = result.responseCode;
                showError(true, R.string.err_iap_query_inventory_fail, "EX-1007-" + responseCode, "queryInventoryFinishedListener: " + responseCode);
                return;
            }

            // The iterator lets products without store details be removed while looping; e.g.
            // three products with details for only two leave two rows.
            Iterator<Product> iterator = products.iterator();
            while (iterator.hasNext()) {
                Product product = iterator.next();
                String sku = product.productId;
                SkuDetails details = inventory.getSkuDetails(sku);
                new StringBuilder("item: ").append(sku).append(", details: ").append(details);
                if (details == null) {
                    iterator.remove();
                    continue;
                }

                // Currency and price always come from the store details, but the title is replaced
                // only by a non-empty store title.
                product.currency = details.currency;
                product.setPrice(details.price);
                String title = details.title;
                if (!TextUtils.isEmpty(title)) {
                    product.title = title;
                }

                // Consume any purchase still owned for this product
                Purchase purchase = inventory.getPurchase(sku);
                // A purchase still owned here was never consumed, so it is consumed now and goes
                // through consumeListener like a new purchase.
                if (purchase != null) {
                    try {
                        iabHelper.consumeAsync(purchase, consumeListener);
                    } catch (Exception e) {
                        showError(false, R.string.err_iap_exception, "EX-1008", "onQueryInventoryFinished - exception: " + e);
                    }
                }
            }
            // Reached only after a successful query; the adapter redraws the pruned, priced list
            // and the loading dialog closes.
            setupDone = true;
            adapter.notifyDataSetChanged();
            dismissDialog(progressDialog);
        }
    };

    /**
     * Returns true when the helper is gone, recording EX-1005 with message 0, so nothing is shown
     * to the user and a failure is tracked only if a product is selected.
     */
    final boolean isHelperMissing() {
        if (iabHelper == null) {
            showError(false, 0, "EX-1005", "isNoHelper");
            return true;
        }
        return false;
    }

    /**
     * duration picks an alert dialog when true and a long toast when false. The progress dialog is
     * dismissed first; the failure is tracked only with a non-empty msgToRecord and a selected
     * product; the user message needs an attached, non-finishing activity and a non-zero resource
     * id. E.g. err_iap_setup_fail with EX-1001-3 shows its text followed by " (EX-1001-3)".
     * Exceptions are logged, not thrown.
     */
    final void showError(boolean duration, int message, String exCode, String msgToRecord) {
        try {
            dismissDialog(progressDialog);
            if (!TextUtils.isEmpty(msgToRecord) && (selectedProduct != null)) {
                SysApplication.getInstance().tracker.track("IAPFailure", new Property().put("msg", msgToRecord).put("product_id", selectedProduct.productId));
            }
            if ((getActivity() != null) && !getActivity().isFinishing() && isAdded() && (message != 0)) {
                String messageText = getString(message);
                String msgToShow = messageText + " (" + exCode + ")";
                if (!TextUtils.isEmpty(messageText)) {
                    if (duration) {
                        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                        ab.setMessage(msgToShow);
                        ab.setNeutralButton("OK", null);
                        AlertDialog dialog = ab.create();
                        dialog.show();
                    } else {
                        ToastUtil.makeText(SysApplication.getInstance(), msgToShow, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("PurchaseFragment", "onError: ", e);
        }
    }

    /**
     * Null check lets callers pass a dialog that was never created.
     */
    static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to PermissionUtil with this fragment as the PermissionCallbacks
        // target.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {
        new StringBuilder("onPermissionsGranted:").append(requestCode).append(":").append(perms.size());
    }

    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        new StringBuilder("onPermissionsDenied:").append(requestCode).append(":").append(perms.size());
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored in a field because checkGetAccount takes no arguments.
        selectedPosition = position;

        Product product = adapter.getProduct(position);
        // The row shows the purchasing label at once; if setup is not done the flag stays set
        // until the next onResume clears it.
        product.purchasing = true;
        adapter.notifyDataSetChanged();

        checkGetAccount();
    }

    private ProductListListener productListListener = new ProductListListener() {
        @Override
        public void onProductsLoaded(List<Product> products) {
            // The loaded list is cached in the application so a later fragment skips the load,
            // then copied into products before billing setup starts.
            SysApplication.getInstance().cachedProducts = products;
            PurchaseFragment.this.products.clear();
            PurchaseFragment.this.products.addAll(products);
            startSetup();
        }
        @Override
        public void onFailed() {
            // A load failure closes the progress dialog through showError and never starts billing
            // setup.
            showError(true, R.string.err_iap_get_app_product_fail, "EX-1006", "GetAppProductTask - onFailed");
        }
    };

    /**
     * Launches the purchase for selectedPosition once setup is done; the result comes back through
     * onActivityResult to the helper, which calls the listener below.
     */
    @PermissionRequest(100)
    private void checkGetAccount() {
        int position = selectedPosition;
        new StringBuilder("purchaseAction(").append(position).append(")");
        if (setupDone) {
            // Read from products as currently pruned, which matches the adapter's positions.
            Product product = products.get(position);
            selectedProduct = product;
            try {
                // A new non-cancelable dialog replaces the field and stays up until success, an
                // error or the -1005 case dismisses it.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
                // launch the purchase UI flow; completion is reported to the listener below
                iabHelper.launchPurchaseFlow(getActivity(), product.productId, new PurchaseFinishedListener() {
                    @Override
                    public final void onPurchaseFinished(IabResult result, Purchase purchase)
                    {
                        new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);
                        trace();

                        // if we were disposed of in the meantime, quit.
                        if (isHelperMissing()) {
                            return;
                        }

                        // On failure nothing is consumed or saved; a -1005 response only dismisses
                        // the dialog with nothing shown or tracked, and any other code shows a
                        // toast with EX-1003 and the code.
                        if (result.isFailure()) {
                            Log.e("PurchaseFragment", "Error purchasing: " + result);
                            if (result.responseCode == -1005) {
                                dismissDialog(progressDialog);
                                return;
                            }
                            int responseCode = result.responseCode;
                            showError(false, R.string.err_iap_exception, "EX-1003-" + responseCode, "launchPurchaseFlow: " + responseCode);
                            return;
                        }

                        trace();
                        try {
                            // Consumption runs async and consumeListener posts the credit; if
                            // another async operation is running the exception is only logged, and
                            // the purchase stays owned until a later inventory query consumes it.
                            iabHelper.consumeAsync(purchase, consumeListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.e("PurchaseFragment", "IabAsyncInProgressException: " + e);
                        }

                        new StringBuilder("Purchase is ").append(product.productId).append(". Starting consumption.");
                        trace();

                        // Saved for reportPurchaseSuccess, which runs later from consumeListener
                        // and reads these keys; purchase_charge keeps defaultPrice from its sixth
                        // character on, dropping the first five.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("purchase_text", String.valueOf(product.hearts));
                        editor.putString("purchase_charge", product.defaultPrice.substring(5));
                        editor.putString("r_productId", product.productId);
                        editor.commit();
                    }
                }, "");
            } catch (Exception e) {
                Log.e("PurchaseFragment", "innerPurchaseAction - Exception: " + e);
                showError(false, R.string.err_iap_exception, "EX-1004", "innerPurchaseAction - exception: " + e);
            }
        } else {
            // Before setup finishes a tap only shows the connecting toast, and the row keeps its
            // purchasing label until onResume.
            ToastUtil.makeText(getActivity(), R.string.iap_connecting, Toast.LENGTH_LONG).show();
        }
    }

}
