/*
 * Stand-in for Google Play services' ConnectionResult, which is not served: the outcome of
 * connecting a GoogleApiClient; the stand-in's connections always succeed.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public boolean isSuccess() {
        return true;
    }
}
