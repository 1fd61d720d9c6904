/*
 * Stand-in for the ad SDK's Logger, which is not served.
 */
package com.elderix.sdk.k;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class Logger {
    private static final String TAG = "AdSdk";

    private Logger() {
    }

    public static void a(Throwable t) {
        Log.w(TAG, t);
    }

    public static void c(String message) {
        Log.w(TAG, message);
    }
}
