/*
 * Sells heart packages through a billing helper and credits them on the app's server. Creating the
 * instance loads the product list, from the application cache or a loader, and then starts helper
 * setup. Setup queries the store inventory, refreshes prices, drops unknown products, consumes
 * leftover purchases and then buys the package that best covers the heart shortfall. A successful
 * purchase is consumed, credited through EscapeXApi and confirmed by an account query before the
 * listener gets onSuccess. Every failure goes through showError, which dismisses the shared
 * progress dialog, tracks the failure, reports onFail and shows a dialog or a toast.
 */
package mobi.quarador.music.standard.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.widget.Toast;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.quarador.music.escapexAPI.ApiCallback;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.escapexAPI.callback.QueryCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.Product;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.IAPStatus;
import mobi.quarador.music.standard.util.listener.IapListener;
import mobi.quarador.music.standard.util.listener.ProductListListener;
import mobi.quarador.music.standard.util.tasks.PurchaseListLoader;

/**
 * Instances come only from initInstance2; the private constructor begins loading and setup at
 * once.
 */
public final class IapManager
{
   /**
    * This is the application context, so it outlives activities; dialogs and the purchase flow use
    * currentActivity instead.
    */
   private Context context = SysApplication.getInstance();
   /**
    * Reused only after setupDone is true; otherwise a new instance replaces it.
    */
   public static IapManager instance;

   // The helper object
   public static IabHelper iabHelper;
   
   // Manage the in-app products
   List<Product> products = new ArrayList<>();
   // Record the product which is being purchased
   Product currentProduct;
   // The listener to let other classes to user the callback
   IapListener listener;

   /**
    * Becomes true after the inventory is processed, or at once when there are no SKUs;
    * innerPurchaseAction refuses to buy until then.
    */
   boolean setupDone = false;
   
   /**
    * The total the user should reach; the amount bought is based on the shortfall, not on this
    * value.
    */
   int heartsTarget = 0;
   
   /**
    * Shown for the whole purchase flow and dismissed on error, cancel or final success.
    */
   public ProgressDialog progressDialog;

   private IapManager(int heartsTarget, IapListener listener)
   {
      this.heartsTarget = heartsTarget;
      this.listener = listener;
      
      // The cache lives on the application, so a later instance skips the loader.
      List<Product> prdList = SysApplication.getInstance().cachedProducts;
      if(prdList != null && prdList.size() > 0)
      {
         products.clear();
         products.addAll(prdList);
         startSetup();
      } else
      {
         // If loading fails, setup never starts and setupDone stays false.
         new PurchaseListLoader(new ProductListListener()
         {
            public void onProductsLoaded(List<Product> prdList)
            {
               SysApplication.getInstance().cachedProducts = prdList;
               
               products.clear();
               products.addAll(prdList);
               startSetup();
            }
            public void onFailed()
            {
               showError(true, R.string.err_iap_get_app_product_fail, "EX-1006", "GetAppProductTask - onFailed");
            }
         });
      }
   }
   
   public static IapManager initInstance2(int heartsTarget, IapListener listener)
   {
      new StringBuilder("initInstance(").append(heartsTarget).append(")");
      
      // On the reuse path, only the listener is swapped; this call neither applies the new
      // heartsTarget nor starts a purchase.
      if(instance != null && instance.setupDone)
      {
         instance.listener = listener;
      }
      else
      {
         // A new instance runs the whole chain on its own: load, setup, inventory query and then a
         // purchase for heartsTarget.
         instance = new IapManager(heartsTarget, listener);
      }
      
      return instance;
   }
   
   void startSetup()
   {
      // Reset so that any purchase attempt during re-setup gets the connecting toast.
      setupDone = false;
      // Create the helper, passing it our context and the public key
      iabHelper = new IabHelper(context, context.getString(R.string.base64EncodedPublicKey));

      // enable debug logging (for a production application, you should set this to false).
      iabHelper.enableDebugLogging(true);

      // Start setup; the listener receives the result.
      iabHelper.startSetup(new SetupFinishedListener()
      {
         @Override
         public void onSetupFinished(IabResult result)
         {
            // The billing response code is appended to the error code, for example "EX-1001-3" for
            // response code 3.
            if(!result.isSuccess())
            {
               int responseCode = result.responseCode;
               showError(true, R.string.err_iap_setup_fail, "EX-1001-"+responseCode, "startSetup: "+responseCode);
               return;
            }

            if (isHelperMissing()) return;

            try
            {
               List<String> skuList = new ArrayList<>();
               for(Product product : products)
               {
                  skuList.add(product.productId);
               }

               // With no SKUs, setup is marked done, but purchaseHearts is never called, so no
               // purchase starts.
               if(skuList.size() > 0)
               {
                  iabHelper.queryInventoryAsync(skuList, null, inventoryListener);
               }
               else
               {
                  setupDone = true;
               }
            }
            catch(Exception e)
            {
               Log.e("IAPManager", "initIab(): Exception: "+e);
               showError(false, R.string.err_iap_exception, "EX-1002", "initIAP - exception: "+e);
            }
         }
      });
   }

   InventoryListener inventoryListener = new InventoryListener()
   {
      public void onInventoryReceived(IabResult result, Inventory inventory)
      {
         if(isHelperMissing()) return;
         // On failure, setupDone stays false and the products keep their loaded prices.
         if(result.isFailure())
         {
            int responseCode = result.responseCode;
            showError(true, R.string.err_iap_query_inventory_fail, "EX-1007-"+responseCode, "queryInventoryFinishedListener: "+responseCode);
            return;
         }

         Iterator<Product> iterator = products.iterator();
         Product product;
         SkuDetails details;
         Purchase ownedPurchase;
         String itemId;
         while(iterator.hasNext())
         {
            product = iterator.next();
            itemId = product.productId;
            details = inventory.getSkuDetails(itemId);
            //
            new StringBuilder("item: ").append(itemId).append(", details: ").append(details);
            //
            if(details == null)
            {
               // Removing through the iterator keeps the loop valid; products the store does not
               // know are dropped from this instance's list, while the cached list is a separate
               // list.
               iterator.remove();
               continue;
            }
            //
            product.currency = details.currency; // Price code
            product.setPrice(details.price); // Price
            String t = details.title; // Translated Price
            // The title is replaced only when the store supplies a non-empty one.
            if(!TextUtils.isEmpty(t)) product.title = t;
            //
            ownedPurchase = inventory.getPurchase(itemId);
            // An owned purchase still in the inventory is consumed here, and consumeListener then
            // credits it on the server just like a new purchase.
            if(ownedPurchase != null)
            {
               try
               {
                  iabHelper.consumeAsync(ownedPurchase, consumeListener);
               }
               catch(Exception e)
               {
                  Log.e("IAPManager", "Exception: "+e);
                  showError(false, R.string.err_iap_exception, "EX-1008", "onQueryInventoryFinished - exception: "+e);
               }
            }
         }

         setupDone = true;
         
         // The purchase starts right away, while any consumes started above may still be in
         // flight.
         purchaseHearts(heartsTarget, listener);
      }
   };
   
   /**
    * Accepts null, because the dialog does not exist until a purchase is launched.
    */
   static void dismissDialog(ProgressDialog dlg)
   {
      if(dlg != null) dlg.dismiss();
   }
   
   // Reports an error if the billing helper is not available
   boolean isHelperMissing()
   {
      if(iabHelper == null)
      {
         // A message id of 0 means the failure is only tracked and reported to the listener, with
         // no message on screen.
         showError(false, 0, "EX-1005", "isNoHelper");
         return true;
      }
      return false;
   }
   
   void cancelPurchase()
   {
      // Cancel purchase
      dismissDialog(progressDialog);
      if(listener != null) listener.onIapStatus(IAPStatus.onCancel);
   }

   // Show error
   void showError(boolean showForNetworkFailure, int errMsgId, String errCode, String tracking)
   {
      // Wrapped so that a failure while reporting never spreads into the billing callbacks that
      // call this.
      try
      {
         dismissDialog(progressDialog);
         // Notify listeners of a failure
         if(!TextUtils.isEmpty(tracking))
         {
            // Tracked only when tracking text is given; product_id is null before any product has
            // been chosen.
            SysApplication.getInstance().tracker.track("IAPFailure",
                  new Property()
                        .put("msg", tracking)
                        .put("product_id", currentProduct == null ? null : currentProduct.productId));
         }
         
         // The listener is told before any message lookup, so callers get onFail even when nothing
         // is shown.
         if(listener != null) listener.onIapStatus(IAPStatus.onFail);
         
         if(context == null || errMsgId == 0) return;
         String errMsg = context.getString(errMsgId);
         String msg = errMsg + " ("+errCode+")";
         // An empty resource string suppresses the display, even though msg already holds the
         // error code.
         if(TextUtils.isEmpty(errMsg)) return;
         // A network-type failure gets an AlertDialog, which needs a live activity; anything else
         // gets a toast from the application context.
         if(showForNetworkFailure)
         {
            // Show error if the activity is not shut
            Activity activeAct = SysApplication.getInstance().currentActivity;
            if(activeAct != null && !activeAct.isFinishing())
            {
               AlertDialog.Builder builder = new AlertDialog.Builder(activeAct);
               builder.setMessage(msg);
               builder.setNeutralButton("OK", null);
               builder.create().show();
            }
         }
         else
         {
            ToastUtil.makeText(context, msg, Toast.LENGTH_LONG).show();
         }
      }
      catch(Exception e)
      {
         Log.e("IAPManager", "onError - Exception", e);
      }
   }
   
   void purchaseHearts(int heartsTarget2, IapListener listener)
   {
      // Later results go to this listener, the most recent caller.
      this.listener = listener;
      
      if(products.size() == 0)
      {
         showError(false, R.string.err_iap_no_list, "EX-1016", "purchaseHearts - size is 0");
         return;
      }

      double userHearts = SysApplication.getInstance().heartManager.getHearts();
      double diff = heartsTarget2 - userHearts;

      // If the user already has the target or more, this counts as a cancel and nothing is bought.
      if(diff <= 0)
      {
         cancelPurchase();
         return;
      }

      int len = products.size();
      int[] arr = new int[len];
      // Maps a heart count back to its product index; if two products have the same count, the
      // later index wins.
      LongSparseArray<Integer> sa = new LongSparseArray<>();
      for(int i=0; i<len; i++)
      {
         arr[i] = products.get(i).hearts;
         sa.put(arr[i], i);
      }
      // Sorting ascending makes the first match in the loop the smallest package that is big
      // enough.
      Arrays.sort(arr);

      int itemNeeded = 0;

      // Smallest package that covers the missing hearts, else the largest one
      for(int i : arr)
      {
         if(i >= diff)
         {
            itemNeeded = i;
            break;
         }
      }

      // With packages of 10, 50 and 100 hearts, 30 owned and a target of 100, diff is 70 and the
      // sorted array is [10, 50, 100], so 100 is chosen. With a target of 200, diff is 170,
      // nothing matches, itemNeeded stays 0 and the largest package, 100, is bought.
      if(itemNeeded > 0)
      {
         innerPurchaseAction(sa.get(itemNeeded));
      }
      else
      {
         innerPurchaseAction(sa.get(arr[arr.length - 1]));
      }
   }

   private void innerPurchaseAction(int itemId)
   {
      new StringBuilder("purchaseAction(").append(itemId).append(")");
      
      // Before setup finishes, the user only sees a toast; the listener is not notified.
      if(!setupDone)
      {
         ToastUtil.makeText(context, R.string.iap_connecting, Toast.LENGTH_LONG).show();
         return;
      }
      
      if(products.size() == 0)
      {
         showError(false, R.string.err_iap_no_list, "EX-1012", "innerPurchaseAction - size is 0");
         return;
      }

      // Guards the index against the current, possibly filtered, product list.
      if(itemId < 0 || itemId >= products.size())
      {
         showError(false, R.string.err_iap_exception, "EX-1013", "innerPurchaseAction - position: "+itemId);
         return;
      }

      final Product product = products.get(itemId);
      currentProduct = product;

      // The purchase flow needs an activity; the application context is not enough.
      final Activity activeAct = SysApplication.getInstance().currentActivity;
      if(activeAct == null)
      {
         showError(false, R.string.err_iap_exception, "EX-1014", "innerPurchaseAction - activeAct is null");
         return;
      }
      
      try
      {
         // The dialog cannot be cancelled, so the user cannot dismiss it while the flow runs; only
         // showError, cancelPurchase or final success closes it.
         progressDialog = new ProgressDialog(SysApplication.getInstance().currentActivity);
         progressDialog.setCancelable(false);
         progressDialog.show();

         iabHelper.launchPurchaseFlow(
               activeAct, product.productId,
               new PurchaseFinishedListener()
               {
                  @SuppressLint("CommitPrefEdits")
                  @Override
                  public void onPurchaseFinished(IabResult result, Purchase purchase)
                  {
                     new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);

                     if(isHelperMissing()) return;

                     // A failed purchase ends here, so nothing is consumed and no preferences are
                     // written.
                     if(result.isFailure())
                     {
                        Log.e("IAPManager", "Error purchasing: " + result);
                        // -1005 is handled as a cancellation
                        if(result.responseCode == -1005)
                        {
                           cancelPurchase();
                        }
                        else
                        {
                           int responseCode = result.responseCode;
                           showError(false, R.string.err_iap_exception, "EX-1003-"+responseCode, "launchPurchaseFlow: "+responseCode);
                        }
                        return;
                     }
                     // Consuming comes first; its result goes to consumeListener, which carries on
                     // with crediting.
                     try
                     {
                        // Try to consume the purchase
                        iabHelper.consumeAsync(purchase, consumeListener);
                     }
                     catch(Exception e)
                     {
                        Log.e("IAPManager", "IabAsyncInProgressException: "+e);
                        showError(false, R.string.err_iap_exception, "EX-1015", "onIabPurchaseFinished - exception: "+e);
                     }
                     
                     new StringBuilder("Purchase is ").append(product.productId).append(". Starting consumption.");
                     // These values are written even if consumeAsync threw above: the heart count,
                     // defaultPrice from its sixth character on, and the product id. commit writes
                     // them synchronously.
                     SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance()).edit();
                     prefEdit.putString("purchase_text",String.valueOf(product.hearts));
                     prefEdit.putString("purchase_charge",String.valueOf(product.defaultPrice.substring(5)));
                     prefEdit.putString("r_productId",product.productId);
                     prefEdit.commit();

                  }
               }, "");
      }
      catch(Exception e)
      {
         Log.e("IAPManager", "Exception: "+e);
         showError(false, R.string.err_iap_exception, "EX-1004", "innerPurchaseAction - exception: "+e);
      }
   }

   /**
    * Runs the steps after consumption in order: server credit, then account query, then success on
    * the main thread.
    */
   PurchaseListener consumeListener = new PurchaseListener()
   {
      @Override
      public void onPurchaseFinished(final Purchase purchase, IabResult result)
      {
         new StringBuilder("mConsumeFinishedListener = Consumption finished. Purchase: ").append(purchase).append(", result: ").append(result);
         if(isHelperMissing()) return;

         if(result.isSuccess())
         {
            // Each API callback posts to the main looper before touching dialogs, the tracker or
            // the listener.
            EscapeXApi.purchaseCredit(purchase, new ApiCallback()
            {
               // Not an override; it runs only from onSuccess below, on the main thread.
               void doPurchaseCreditSuccess()
               {
                  SysApplication.getInstance().tracker.track("IAPSuccess", new Property().put("product_id", currentProduct.productId));

                  EscapeXApi.queryAccount(new QueryCallback()
                  {
                     @Override
                     public void onSuccess()
                     {
                        // The account query must succeed before the purchase counts as complete
                        // for the listener.
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                           public void run()
                           {
                              dismissDialog(progressDialog);

                              if(listener != null)
                              {
                                 HashMap<String, Object> data = new HashMap<>();
                                 data.put("purchase", purchase);

                                 // Find the purchased product
                                 for(Product product : products)
                                 {
                                    if(product.productId.equals(purchase.productId))
                                    {
                                       data.put("purchaseBean", product);
                                       break;
                                    }
                                 }

                                 new StringBuilder("iapListener.onProcess - data: ").append(data);

                                 // The listener receives only the status value.
                                 listener.onIapStatus(IAPStatus.onSuccess);
                              }
                           }
                        });
                     }
                     
                     @Override
                     public void onFailure()
                     {
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                           public void run()
                           {
                              // The credit went through but the account refresh failed, so this is
                              // reported as a network-type failure in a dialog.
                              showError(true, R.string.err_iap_exapi_qry_fail, "EX-1011", "doPurchaseCreditSuccess - qry - onFail");
                           }
                        });
                     }
                  });
               }

               @Override
               public void onSuccess(Object data)
               {
                  new Handler(Looper.getMainLooper()).post(new Runnable()
                  {
                     public void run()
                     {
                        doPurchaseCreditSuccess();
                     }
                  });
               }

               @Override
               public void onFailure(final Object data)
               {
                  new Handler(Looper.getMainLooper()).post(new Runnable()
                  {
                     public void run()
                     {
                        // Failure data that is not a String leaves the message suffix empty.
                        String msg = data instanceof String ? (String)data : "";
                        showError(true, R.string.err_iap_get_hearts_fail, "EX-1009 "+msg, "doPurchaseCreditFail: "+msg);
                     }
                  });
               }
            });
         }
         else
         {
            // The purchase stays owned; the inventory listener consumes any owned purchase it
            // finds at the next setup.
            int responseCode = result.responseCode;
            showError(true, R.string.err_iap_consume_fail, "EX-1010-"+responseCode, "consumeFinishedListener: "+responseCode);
         }
      }
   };
}
