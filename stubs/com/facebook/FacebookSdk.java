/*
 * Stand-in for the Facebook SDK's FacebookSdk, which is not served. The real SDK initialises
 * itself from a content provider at start-up; the stand-in takes the running application instead.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        // Skips the SDK's check that throws before initialisation.
        return ActivityThread.currentApplication();
    }
}
