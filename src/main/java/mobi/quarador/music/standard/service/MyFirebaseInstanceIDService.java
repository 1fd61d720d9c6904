/*
 * On each token refresh, logs the previous and new push tokens, stores the new one under
 * FCM_LAST_TOKEN for the next refresh, and reloads the user's real-time channels.
 */
package mobi.quarador.music.standard.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tracking.Property;

import mobi.quarador.music.realtime.RealTimeMessageUtil;
import mobi.quarador.music.standard.application.SysApplication;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {

        // Get updated InstanceID token.
        String token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // On the first refresh nothing is stored yet, so the "original" property is logged as an
        // empty string.
        String lastToken = sharedPreferences.getString("FCM_LAST_TOKEN", "");
        SysApplication.getInstance().tracker.logEvent("SystemPushTokenRefresh",
                new Property().put("original", lastToken).put("new", token), true);
        // Saved only after logging, so the event still carries the old value.
        sharedPreferences.edit().putString("FCM_LAST_TOKEN", token).apply();
        RealTimeMessageUtil.loadUserChannels(SysApplication.userId);
    }
}
