/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which is not served and needs
 * Play services and Google's push servers. No message arrives by itself: a test hands one to
 * deliver(message), which gives it to the running service. A message without "from" is sent as
 * the app's sender, the string setting gcm_defaultSenderId (the real SDK's setting name).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    private static FirebaseMessagingService running;

    /**
     * Test hook: calls onMessageReceived of the running service on this thread. False when no
     * service is running, and the message is dropped.
     */
    public static boolean deliver(RemoteMessage message) {
        final FirebaseMessagingService service = running;
        if (service == null) {
            return false;
        }
        if (!message.bundle.containsKey("from")) {
            final int senderId = service.getResources().getIdentifier("gcm_defaultSenderId", "string",
                    service.getPackageName());
            message.bundle.putString("from", service.getString(senderId));
        }
        service.onMessageReceived(message);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the newest instance is reachable through deliver, whereas the real service is
        // handed its messages by Play services through intents.
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
