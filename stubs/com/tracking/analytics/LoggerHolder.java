/*
 * Stand-in for the com.tracking analytics SDK's event logger, which is not served. Logged events
 * go to the device log only.
 */
package com.tracking.analytics;

import android.util.Log;

public final class LoggerHolder {
    public static final LoggerHolder logger = new LoggerHolder();

    private LoggerHolder() {
    }

    public void logEvent(String event) {
        Log.d("LoggerHolder", event);
    }
}
