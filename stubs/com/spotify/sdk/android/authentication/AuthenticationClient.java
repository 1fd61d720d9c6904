/*
 * Stand-in for the Spotify Android auth library's AuthenticationClient, which is not served. No
 * Spotify account service can be reached here: the stand-in answers for a free account, so no
 * token is ever issued and nothing passes the premium check.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.util.Log;

public final class AuthenticationClient {

    private AuthenticationClient() {
    }

    /**
     * The real client opens Spotify's login screen and returns its answer to the activity under
     * requestCode. The stand-in's account is not premium, so it returns no token.
     */
    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        Log.i("SpotifyAuth", "login " + request.clientId + " (request " + requestCode
                + "): the account is not premium, no token");
    }
}
