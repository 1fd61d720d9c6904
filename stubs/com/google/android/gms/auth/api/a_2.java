/*
 * Stand-in for Google Play services' Auth (obfuscated a_2), which is not served and needs Play
 * services and a Google account: e = the sign-in API, h = the sign-in calls.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class a_2 {

    public static final Api<GoogleSignInOptions> e = new Api<>();

    public static final GoogleSignInApi h = new GoogleSignInApi();

    private a_2() {
    }
}
