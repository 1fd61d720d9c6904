/*
 * Stand-in for the Spotify Android auth library's AuthenticationRequest, which is not served.
 */
package com.spotify.sdk.android.authentication;

public final class AuthenticationRequest {
    final String clientId;
    final AuthenticationResponse.Type responseType;
    final String redirectUri;
    final String[] scopes;

    AuthenticationRequest(Builder builder) {
        clientId = builder.clientId;
        responseType = builder.responseType;
        redirectUri = builder.redirectUri;
        scopes = builder.scopes;
    }

    public static final class Builder {
        final String clientId;
        final AuthenticationResponse.Type responseType;
        final String redirectUri;
        String[] scopes;

        /**
         * Checks nothing, unlike Spotify's Builder, which throws IllegalArgumentException on a
         * null client id, response type or redirect URI.
         */
        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(this);
        }
    }
}
