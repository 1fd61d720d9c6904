/*
 * Stand-in for Facebook Account Kit's AccessToken, which is not served (the service is closed)
 * and needs a phone number: the token of a phone sign-in.
 */
package com.facebook.accountkit;

public final class AccessToken {

    private final String token;
    private final String accountId;

    AccessToken(String token, String accountId) {
        this.token = token;
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }
}
