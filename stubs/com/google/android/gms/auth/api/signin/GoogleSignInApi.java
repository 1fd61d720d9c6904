/*
 * Stand-in for Google Play services' GoogleSignInApi (Auth.GoogleSignInApi), which is not served
 * and needs Play services and a Google account. silentSignIn signs in as this device
 * ("g-" + ANDROID_ID) with no screen. Only a test's setCancelNext(true) makes the next sign-in
 * fail (no account).
 */
package com.google.android.gms.auth.api.signin;

import android.provider.Settings;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    private static boolean cancelNext;

    /** Test hook: true makes the next sign-in end without an account. */
    public static synchronized void setCancelNext(boolean cancel) {
        cancelNext = cancel;
    }

    private static synchronized boolean takeCancelNext() {
        final boolean cancel = cancelNext;
        cancelNext = false;
        return cancel;
    }

    /** The result is ready at once: there is nothing to wait for. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (takeCancelNext()) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null));
        }
        final GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        final String androidId = Settings.Secure.getString(
                client.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final String id = "g-" + androidId;
        // The name is always "Local User" and the email is made from the id, where Play services
        // gives the account's own.
        final GoogleSignInAccount account = new GoogleSignInAccount(id, "Local User",
                options.emailRequested ? id + "@example.com" : null,
                options.idTokenRequested ? "g-token-" + androidId : null);
        return new OptionalPendingResult<>(new GoogleSignInResult(account));
    }
}
