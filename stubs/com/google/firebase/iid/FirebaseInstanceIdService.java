/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which is not served and needs Play
 * services: told when the push token changes. The stand-in's token never changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
