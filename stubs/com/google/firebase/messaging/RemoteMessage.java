/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which is not served: a push message.
 * bundle holds the whole message ("from", "google.to", data entries, ...); data is the data map,
 * filled in on first read by the service.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {

    /**
     * Fields stand in for the real getters.
     */
    public final Bundle bundle;
    public Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
