/*
 * Stand-in for Google Play services' GoogleSignInOptions.Builder (obfuscated c), which is not
 * served: a(id) = requestIdToken, b() = requestEmail, c() = build.
 */
package com.google.android.gms.auth.api.signin;

public final class c {

    private boolean idTokenRequested;
    private boolean emailRequested;

    public c(GoogleSignInOptions options) {
        idTokenRequested = options.idTokenRequested;
        emailRequested = options.emailRequested;
    }

    /**
     * The server client id would be the real token's audience; the stand-in's token has none.
     */
    public c a(String serverClientId) {
        idTokenRequested = true;
        return this;
    }

    public c b() {
        emailRequested = true;
        return this;
    }

    public GoogleSignInOptions c() {
        return new GoogleSignInOptions(idTokenRequested, emailRequested);
    }
}
