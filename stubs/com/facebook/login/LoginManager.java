/*
 * Stand-in for the Facebook login SDK's LoginManager, which is not served and needs a screen and
 * a Facebook account. A login shows nothing: it signs in as this device ("fb-" + ANDROID_ID),
 * makes that the current AccessToken and tells the registered callback, later on the main thread
 * as the real login does. Only a test's setCancelNext(true) makes the next login cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    /** Facebook's long-lived tokens last 60 days. */
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private static LoginManager instance;
    private static boolean cancelNext;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Test hook: true makes the next login end in onCancel. */
    public static synchronized void setCancelNext(boolean cancel) {
        cancelNext = cancel;
    }

    private static synchronized boolean takeCancelNext() {
        final boolean cancel = cancelNext;
        cancelNext = false;
        return cancel;
    }

    /** The latest callback replaces any earlier one, as in the real SDK. */
    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        // The callbackManager is ignored: results arrive without onActivityResult, which the real
        // SDK needs forwarded to it.
        this.callback = callback;
    }

    /**
     * Permissions are taken as granted. The outcome goes to the callback registered when it is
     * delivered, so a callback registered right after this call hears it.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Any permission names pass, while the real SDK throws FacebookException when given a
        // publish permission.
        final boolean cancel = takeCancelNext();
        final String androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (cancel) {
                callback.onCancel();
                return;
            }
            final AccessToken token = new AccessToken("fb-token-" + androidId, "fb-" + androidId,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }
}
