/*
 * Stand-in for the Spotify Android auth library's AuthenticationResponse, which is not served:
 * only the response types the app asks for.
 */
package com.spotify.sdk.android.authentication;

public final class AuthenticationResponse {

    private AuthenticationResponse() {
    }

    public enum Type {
        TOKEN
    }
}
