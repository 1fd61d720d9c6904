/*
 * Stand-in for Firebase's FirebaseInstanceId, which is not served and needs Play services and
 * Google's servers. The push token is derived from this device ("fcm-" + ANDROID_ID), so it is
 * stable for the install. The real SDK initialises itself from a content provider at start-up;
 * the stand-in takes the running application instead.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.provider.Settings;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId(String token) {
        this.token = token;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId("fcm-" + Settings.Secure.getString(
                    ActivityThread.currentApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }
        return instance;
    }

    public String getToken() {
        // Never null here, where Firebase returns null until a token is fetched.
        return token;
    }
}
