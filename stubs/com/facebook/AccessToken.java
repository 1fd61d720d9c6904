/*
 * Stand-in for the Facebook login SDK's AccessToken, which is not served and needs a Facebook
 * account. Tokens are made by the stand-in LoginManager from this device's identity and held in
 * memory only.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Replaces the current token. Trackers hear of it only when it is another token, so a tracker
     * that sets the token it was given does not loop.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Trackers are called at once on the caller's thread; the SDK instead saves the token and
        // tells trackers by local broadcast.
        final AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.currentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
