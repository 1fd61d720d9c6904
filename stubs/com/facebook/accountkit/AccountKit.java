/*
 * Stand-in for Facebook Account Kit, which is not served (the service is closed) and needs a
 * phone number. The app never starts a phone sign-in, so there is no token.
 */
package com.facebook.accountkit;

public final class AccountKit {

    private AccountKit() {
    }

    /** Null: no phone sign-in has happened. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
