/*
 * Stand-in for Google Play services' GoogleSignInResult (obfuscated e), which is not served: the
 * outcome of a sign-in.
 */
package com.google.android.gms.auth.api.signin;

public final class e {

    private final GoogleSignInAccount account;

    /** A null account means the sign-in did not succeed. */
    e(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    /** Null unless isSuccess. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
