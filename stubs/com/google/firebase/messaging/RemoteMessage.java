/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which is not served: a push message.
 * a = the message bundle ("from", "google.to", data entries, ...); b = the data map, filled in
 * on first read by the service.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {

    public final Bundle a;
    public Map<String, String> b;

    public RemoteMessage(Bundle bundle) {
        a = bundle;
    }
}
