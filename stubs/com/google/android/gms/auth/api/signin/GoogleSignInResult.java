/*
 * Stand-in for Google Play services' GoogleSignInResult, which is not served: the outcome of a
 * sign-in.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {

    private final GoogleSignInAccount account;

    /** A null account means the sign-in did not succeed. */
    GoogleSignInResult(GoogleSignInAccount account) {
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
