/*
 * Stand-in for the Play Store's in-app billing service interface (In-app Billing API 3, the
 * IInAppBillingService AIDL), whose other end runs in the Play Store and cannot run here.
 * Stub.asInterface hands out this device's stand-in Play side (InAppBillingService) in-process;
 * there is no Play Store process to hold a binder.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub {
        private Stub() {
        }

        /** The bound binder carries nothing here: the Play side of this device answers. */
        public static IInAppBillingService asInterface(IBinder binder) {
            // Ignores the binder, so even a null binder yields the service, whereas the
            // AIDL-generated asInterface returns null for one.
            return InAppBillingService.device();
        }
    }
}
