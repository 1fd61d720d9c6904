/*
 * Stand-in for the ad SDK's ErrorReporter, which is not served.
 */
package com.elderix.sdk.k;

import android.util.Log;

import com.elderix.sdk.c.MessageBus;

/**
 * Reports an error that a handler caught; the stand-in logs it.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void a(MessageBus bus, Throwable t) {
        Log.e("AdSdk", "handler error", t);
    }
}
